/*
 * Download folder under external storage, ending in a slash so that a file name can be appended
 * directly.
 */
package com.game.sdk.util;

import android.os.Environment;

public class Constants {
    /** 更新包下载目录 */
    public static final String FILE_PATH_DOWN = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yxfsdk/download/";
}
