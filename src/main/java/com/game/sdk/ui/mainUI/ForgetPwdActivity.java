/*
 * Looks up an account before a password reset. The username field may be filled from the
 * "username" extra. Submit checks the network and empty input, shows a loading dialog and runs
 * AccountQueryTask, which sends {"username": ...} to ApiClient.findMember off the UI thread. On
 * code 0, onPostExecute posts message 0 to resultHandler, which opens ForgetPwdChooseActivity with
 * username, mobile and email and finishes this screen. Close and back both return to
 * ForgetChoseActivity.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {
    private Activity activity;
    private EditText usernameInput;
    private Button submitButton;
    private ImageView finishButton;
    /**
     * Only what 0 is handled, and msg.obj must then be the ResultCode of a found account.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ResultCode resultCode = (ResultCode) msg.obj;
                    Intent intent = new Intent(activity, ForgetPwdChooseActivity.class);

                    // The username is read from the field when the message is handled, trimmed as
                    // in onClick.
                    intent.putExtra("username", usernameInput.getText().toString().trim());
                    // Null or empty contact values become "", so the next screen always gets
                    // non-null mobile and email extras.
                    if (resultCode.mobile != null && !"".equals(resultCode.mobile)) {
                        intent.putExtra("mobile", resultCode.mobile);
                    } else {
                        intent.putExtra("mobile", "");
                    }
                    if (resultCode.email != null && !"".equals(resultCode.email)) {
                        intent.putExtra("email", resultCode.email);
                    } else {
                        intent.putExtra("email", "");
                    }
                    startActivity(intent);
                    activity.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (YXFSDKManager.getInstance(this).isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_forget_chose_pwd"));

        activity = this;

        YXFSDKManager.getInstance(activity).getWindow(activity, 20);

        initViews();

        // 尝试填充玩家已输入的用户名
        fillUsername();
        // 绑定监听器
        bindListeners();
    }

    private void bindListeners() {
        finishButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 填充用户名
     */
    private void fillUsername() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        String username = intent.getStringExtra("username");
        // A missing or empty extra leaves the field as laid out.
        if (username == null || "".equals(username)) {
            return;
        }
        usernameInput.setText(username);
    }

    private void initViews() {
        finishButton = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
        usernameInput = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "username"));
        submitButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "submit"));


        // The watcher is attached before fillUsername runs, so a filled-in name also styles the
        // button.
        addUsernameWatcher();
    }

    /**
     * 为用户名输入框添加监听器，即每当用户输入变化，检查用户名是否符合规则 用户名合法时修改界面UI
     */
    private void addUsernameWatcher() {
        usernameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Styling only, on the untrimmed text: "ab" gets the gray background, "abc" the
                // red one; the button stays clickable and submit rejects only empty input.
                if ("".equals(s.toString()) || s.toString().length() < 3) {
                    submitButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bt_in_gray"));
                    submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    submitButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_lin_shape_red"));
                    submitButton.setTextColor(Color.parseColor("#35280B"));
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
            // Close goes back to the recovery menu, not to the login screen.
            Intent intent = new Intent(activity, ForgetChoseActivity.class);
            activity.startActivity(intent);
            finish();
        } else if (v.getId() == ResourceUtil.getResId(activity, "id", "submit")) {
            // Counted before validation, so rejected taps are included.
            SDKAppService.click_inputName++;
            // Trimmed, so spaces-only input counts as empty below.
            final String username = usernameInput.getText().toString().trim();
            if (!NetworkUtil.isNetworkAvailable(activity)) {//无网络
                ToastUtil.showToast(this, Messages.NETWORK_ERROR);
                return;
            }
            // 判断是否已输入了用户名
            if (TextUtils.isEmpty(username)) {
                ToastUtil.showToast(this, Messages.EMPTY_USERNAME);
                return;
            }

            // The loading dialog stays up until onPostExecute dismisses it.
            DebugConfig.showLoading(activity, "正在查询，请稍候...");
            // 前往查询账号信息
            new AccountQueryTask(username).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(activity, ForgetChoseActivity.class);
        activity.startActivity(intent);
        finish();
    }

    /**
     * 账号查询任务
     */
    private class AccountQueryTask extends AsyncTask<Void, Void, ResultCode> {
        /**
         * Captured at submit time, so later edits to the field do not change the query.
         */
        String username;

        public AccountQueryTask(String username) {
            this.username = username;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Stays null if building the JSON fails or findMember returns null; onPostExecute
            // treats null as a network error.
            ResultCode resultCode = null;
            try {
                JSONObject object = new JSONObject();
                object.put("username", username);
                LogUtil.getInstance("-----ForgetPwdActivity-----").d("找回密码查询账号-----object = " + object);
                // Blocking call, made here on the background thread.
                resultCode = ApiClient.getInstance(activity).findMember(object.toString());
                if (resultCode != null) {
                    LogUtil.getInstance("-----ForgetPwdActivity-----").d("找回密码查询账号-----code = " + resultCode.code);
                    LogUtil.getInstance("-----ForgetPwdActivity-----").d("找回密码查询账号-----mobile = " + resultCode.mobile);
                    LogUtil.getInstance("-----ForgetPwdActivity-----").d("找回密码查询账号-----email = " + resultCode.email);
                    LogUtil.getInstance("-----ForgetPwdActivity-----").d("找回密码查询账号-----msg = " + resultCode.message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultCode;

        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            try {
                // A failure to dismiss is caught so the result is still handled.
                DebugConfig.dismissLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
                return;
            }
            // Code 0 means the account was found; any other code shows the server message, and
            // only when debug mode is off.
            if (result.code == 0) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                // The navigation itself happens in resultHandler.
                resultHandler.sendMessage(msg);
            } else {
                if (!DebugConfig.isDebug) {
                    ToastUtil.showToast(activity, result.message);
                }
            }
        }

    }

}
