/*
 * Asks for the runtime permissions passed in the needRequest string-list extra and closes once the
 * system answers, whatever the result. With no list, or an empty one, it finishes at once without
 * asking.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 申请 needRequest 中尚未授予的权限，结果返回后关闭
 */
public class PermissonActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> needRequest = getIntent().getStringArrayListExtra("needRequest");
        if (needRequest == null || needRequest.isEmpty()) {
            finish();
            return;
        }
        // Activity.requestPermissions exists only from API level 23 on.
        requestPermissions(needRequest.toArray(new String[needRequest.size()]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
