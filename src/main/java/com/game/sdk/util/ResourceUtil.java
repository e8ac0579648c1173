/*
 * Looks up a resource id by type and name at run time. getIdentifier returns 0 when nothing
 * matches.
 */
package com.game.sdk.util;

import android.content.Context;

/**
 * 按类型和名称取资源 id，SDK 的资源合并在游戏包名下
 */
public class ResourceUtil {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
