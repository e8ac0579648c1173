/*
 * Account-recovery menu with a close button and three options. Close returns to LoginPwdActivity,
 * but only while the network is up. Forgot-password opens ForgetPwdActivity, and forgot-account or
 * forgot-both open a QQ chat through contactService. The three options each add to their
 * SDKAppService click counter before any network check, so offline taps are still counted.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.ContactUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

public class ForgetChoseActivity extends Activity implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout forgetPwdLayout;
    private RelativeLayout forgetAccountLayout;
    private RelativeLayout forgetPwdAccountLayout;
    private ImageView finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the SDK's landscape setting.
        if (YXFSDKManager.getInstance(this).isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_forget_chose"));
        // activity must be set before initViews, whose lookups use it.
        activity = this;

        YXFSDKManager.getInstance(activity).getWindow(activity, 20);

        initViews();

        initData();
    }

    private void initViews() {
        finishButton = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
        forgetPwdLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_forget_pwd"));
        forgetAccountLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_forget_acc"));
        forgetPwdAccountLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_forget_pwd_acc"));

        finishButton.setOnClickListener(this);
        forgetPwdLayout.setOnClickListener(this);
        forgetAccountLayout.setOnClickListener(this);
        forgetPwdAccountLayout.setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        // Offline, close shows a toast and the screen stays open; the back key below has no such
        // check.
        if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
            if (!NetworkUtil.isNetworkAvailable(activity)) {//无网络
                ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
                return;
            }
            Intent intent = new Intent(activity, LoginPwdActivity.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == ResourceUtil.getResId(activity, "id", "rl_forget_pwd")) {
            // 忘记密码
            SDKAppService.click_forgetPass++;
            // The click was already counted above even when this check fails.
            if (!NetworkUtil.isNetworkAvailable(activity)) {//无网络
                ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
                return;
            }
            Intent intent = new Intent(activity, ForgetPwdActivity.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == ResourceUtil.getResId(activity, "id", "rl_forget_acc")) {
            // 忘记账号
            SDKAppService.click_forgetName++;
            // The two contact options neither check the network nor finish this screen.
            contactService();
        } else if (v.getId() == ResourceUtil.getResId(activity, "id", "rl_forget_pwd_acc")) {
            // 忘记账号和密码
            SDKAppService.click_forgetPassAndName++;
            contactService();
        }
    }

    /**
     * 联系客服
     */
    private void contactService() {
        // Both forgot-account paths open the same fixed QQ contact.
        ContactUtil.openQq(activity, "800000000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; the login screen is then started so back leads to
        // LoginPwdActivity.
        super.onBackPressed();
        Intent intent = new Intent(activity, LoginPwdActivity.class);
        activity.startActivity(intent);
        finish();
    }

}
