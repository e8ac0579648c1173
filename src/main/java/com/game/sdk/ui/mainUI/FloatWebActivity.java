/*
 * Shows a web page inside the SDK's floating window and links that page to native code. onCreate
 * reads the "url" and "isCenter" extras, picks a window setup by the flag, then configures the
 * WebView and loads the url. The WebViewClient hands QQ, weixin pay and Alipay links to outside
 * apps and sets returnFromPay. onResume and the handler then call the page's onCheckOrder() once
 * the activity is back and focused. Pages call the JsBridge methods, exposed as "ix", to read
 * account data, copy text, count clicks, contact support, close the screen or change the
 * auto-login preference.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.AvatarListener;
import com.game.sdk.ui.task.GetRedPointTask;
import com.game.sdk.util.ContactUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWebActivity extends Activity implements View.OnClickListener,AvatarListener{

    private WebView webView;

    private Activity activity;
    private String url;
    /**
     * Written on the UI thread by loadUrl and onPageStarted but read by getBaseData on the
     * JavaScript bridge thread, so it is volatile to make the latest write visible there.
     */
    private volatile String pageUrl;// 当前页面地址，只有起始页面的主机可读取基本参数
    /**
     * Raw "isCenter" extra: "true" selects the getWindow path in onCreate, and exactly "false"
     * makes onDestroy start GetRedPointTask.
     */
    private String centerFlag;

    /**
     * Updated by onWindowFocusChanged; the handler calls onCheckOrder only while this is true.
     */
    private boolean windowFocused = false;// 记录focus 状态
    /**
     * Set when a payment app is launched and cleared only after onCheckOrder has been called.
     */
    private boolean returnFromPay = false;// 记录从支付宝和微信支付返回

    private LinearLayout wxLayout;
    private TextView wxTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.getInstance("-----FloatWebActivity-----").d("onCreate");
        activity = this;
        // Orientation follows the SDK's landscape setting, using the sensor so either side of that
        // orientation is allowed.
        if (YXFSDKManager.getInstance(activity).isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Layout and view ids are looked up by name through ResourceUtil, so resources with these
        // exact names must exist.
        setContentView(ResourceUtil.getResId(activity,"layout","yxf_activity_float_webview"));

        // Both init steps must run before initWebView, which uses url and webView.
        initData();
        initViews();

        // A missing extra is not "true" and so takes the second branch.
        if ("true".equals(centerFlag)) {
            YXFSDKManager.getInstance(activity).getWindow(activity, 20);
        }else {
            // Cleared in the non-center mode; onDestroy sets it back to true only when the extra
            // is exactly "false".
            SDKAppService.isDoingJob = false;
            YXFSDKManager.getInstance(activity).getWebWindow(activity);
        }

        // A touch outside the window bounds finishes the activity.
        setFinishOnTouchOutside(true);
        initWebView();
    }

    private void initViews() {
        webView = (WebView) findViewById(ResourceUtil.getResId(activity,"id","wx"));
        wxLayout = (LinearLayout) findViewById(ResourceUtil.getResId(activity, "id", "ll_wx"));
        wxTipView = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "tv_wx"));
        // The tip view is the only clickable view; shouldOverrideUrlLoading shows it on web Alipay
        // pages.
        wxTipView.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Either extra is null when the caller leaves it out.
        url = intent.getStringExtra("url");
        centerFlag = intent.getStringExtra("isCenter");
        LogUtil.getInstance("-----FloatWebActivity-----").d("initdata url == " + url);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // App cache off plus LOAD_NO_CACHE makes pages load from the network instead of from
        // cache.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // Alpha runs 0 to 255, so 70 leaves the background mostly see-through.
        webView.getBackground().setAlpha(70);
        // Pages reach the JsBridge methods as window.ix; only methods marked @JavascriptInterface
        // are exposed.
        webView.addJavascriptInterface(new JsBridge(), "ix");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Tracks the page now loading so getBaseData can compare its host with the start
                // url's host.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.getInstance("-----FloatWebActivity-----").d("shouldOverrideUrlLoading url : " + url);
                // Returning true stops the WebView from loading the URL itself; ContactUtil gets
                // the view intent together with the install hint text.
                if (url.startsWith("mqqwpa://")) {
                    ContactUtil.start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "请先安装手机QQ");
                    return true;
                }
                // The weixin pay link goes to an outside app only if WeChat is installed; either
                // way it is consumed, so the WebView never tries to load the scheme.
                if(url.startsWith("weixin://wap/pay?")){
                    if (ContactUtil.isWeixinInstalled(activity)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        // Marks a pending payment so onResume schedules the order check.
                        returnFromPay = true;
                    } else {
                        ToastUtil.showToast(activity, "请先安装手机微信");
                    }
                    return true;
                }

                // Alipay links are parsed as intent URIs; with component and selector cleared and
                // BROWSABLE added, the intent resolves by action, data and categories alone.
                if (isAlipayUrl(url)) {
                    try {
                        if (ContactUtil.isAlipayInstalled(activity)) {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            returnFromPay = true;//记录从支付宝返回
                            return true;
                        } else {
                            // With Alipay missing, the WebView steps back off the page that sent
                            // the link.
                            if (webView != null)
                                webView.goBack();

                            ToastUtil.showToast(activity, "请先安装手机支付宝");
                            return true;
                        }
                    } catch (Exception e) {
                        // A bad URI or a start failure lands here, and the link is still consumed.
                        e.printStackTrace();
                        return true;
                    }
                }

                // Web Alipay pages keep loading in the WebView, and the tip view appears as a way
                // back out.
                if(url.contains("mclient.alipay.com")){
                    wxTipView.setVisibility(View.VISIBLE);
                }

                // Any other URL loads normally in the WebView.
                return false;
            }
        });

        loadUrl();
    }

    private void loadUrl() {
        // Set before loading so getBaseData sees the start host even before onPageStarted fires.
        pageUrl = url;
        webView.loadUrl(url);
    }

    /**
     * 根据url判断是否支付宝支付
     */
    public boolean isAlipayUrl(String url) {
        // contains is case-sensitive, so both "startApp" and "startapp" are checked; a link
        // holding "platformapi/startApp" matches here on any API level.
        if (url.contains("platformapi/startApp")) {
            return true;
        }

        // Above API 23 the two words may also appear apart, as in "platformapi%2FstartApp" with an
        // encoded slash, and still count.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.contains("platformapi") && url.contains("startApp")) {
                return true;
            }
        }

        if (url.contains("platformapi/startapp")) {
            return true;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.contains("platformapi") && url.contains("startapp")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Goes back in web history, or closes the activity when there is no history, then hides
        // the tip.
        if (v.getId() == ResourceUtil.getResId(activity,"id","tv_wx")) {
            if (webView != null) {
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();

                wxTipView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.getInstance("-----FloatWebActivity-----").d("hasFocus : " + hasFocus);
        // Read by the handler, which skips the order check while the window lacks focus.
        windowFocused = hasFocus;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.getInstance("-----FloatWebActivity-----").d("onResume");
        if (returnFromPay) {
            // After the 2000 ms delay the handler checks windowFocused before it runs the order
            // check.
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // When unfocused the message is dropped but returnFromPay stays true, so the
                    // next onResume schedules another try.
                    if (windowFocused) {
                        // The page must define an onCheckOrder function for this call to do
                        // anything.
                        webView.loadUrl("javascript:onCheckOrder()");
                        returnFromPay = false;
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; returning true consumes the key, so the Activity's
        // default back handling, which would finish it, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.getInstance("-----FloatWebActivity-----").d("onDestroy");
        // Runs only for exactly "false", so a missing extra skips the task and leaves isDoingJob
        // false.
        if ("false".equals(centerFlag)) {
            LogUtil.getInstance("-----FloatWebActivity-----").d("FloatWebActivity获取红点状态");
            new GetRedPointTask(activity, activity).execute();
            SDKAppService.isDoingJob = true;
        }
    }

    /**
     * These methods run on the WebView's JavaScript bridge thread, not the UI thread.
     */
    public class JsBridge {

        /** 获取基本参数 */
        @JavascriptInterface
        public String getBaseData() {
            // Data goes only to pages on the start url's host: equal hosts get the full JSON, and
            // a page that navigated to another host gets "{}".
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
                return "{}";
            }
            SharedPreferences config = activity.getSharedPreferences("config", Activity.MODE_PRIVATE);

            // A preference never written counts as auto-login on; setAutoLogin writes it.
            boolean isAutoLogin = config.getBoolean("is_auto_login", true);
            JSONObject json = new JSONObject();
            try {
                json.put("token", SDKAppService.yxfUserInfo.memkey);
                json.put("userId", SDKAppService.yxfUserInfo.uid);
                json.put("username", SDKAppService.yxfUserInfo.username);
                json.put("gameUsername", SDKAppService.gameUserInfo.gameUsername);
                json.put("gameUserid", SDKAppService.gameUserInfo.gameUserid);
                json.put("gameid", SDKAppService.gameid);
                json.put("agent", SDKAppService.agentid);
                json.put("imeil", SDKAppService.dm.imeil);
                json.put("isAutoLogin", isAutoLogin ? "yes" : "no");
                // isAutoLogin is sent as "yes" or "no", the same strings setAutoLogin accepts.
                json.put("version", "4.1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The string is built before token is removed, so the page still receives the token
            // while the log line below leaves it out.
            String result = json.toString();
            // 日志中不输出 token
            json.remove("token");
            LogUtil.getInstance("-----FloatWebActivity-----").d("getBaseData json == "+json.toString());
            return result;
        }

        /**
         * 提示
         */
        @JavascriptInterface
        public void onHandleTip(String jsonString) {
            LogUtil.getInstance("-----FloatWebActivity-----").d("onHandleTip jsonString=="+jsonString);
        }

        /**
         * 复制
         */
        @SuppressWarnings("deprecation")
        @JavascriptInterface
        public void onClipboard(String text) {
            // Either branch puts the text on the system clipboard, then a toast reports the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            }
            ToastUtil.showToast(activity, Messages.COPIED);
        }

        /** 用户行为 */
        @JavascriptInterface
        public void userEven(String tag) {
            LogUtil.getInstance("-----FloatWebActivity-----").d("userEven text=="+tag);
            // Each known tag adds one to its own static click counter in SDKAppService; unknown or
            // null tags are ignored.
            if ("packages".equals(tag)) {
                SDKAppService.click_packages++;
            } else if ("pay".equals(tag)) {
                SDKAppService.click_pay++;
            } else if ("floatball".equals(tag)) {
                SDKAppService.click_floatball++;
            } else if ("account".equals(tag)) {
                SDKAppService.click_account++;
            } else if ("message".equals(tag)) {
                SDKAppService.click_message++;
            } else if ("strategy".equals(tag)) {
                SDKAppService.click_strategy++;
            } else if ("service".equals(tag)) {
                SDKAppService.click_service++;
            }
        }

        /** 客服 */
        @JavascriptInterface
        public void onCustomerService(String jsonString) {
            LogUtil.getInstance("-----FloatWebActivity-----").d("onCustomerService jsonString=="+jsonString);
            try {
                // Expects {"type":..., "value":...}; a missing or null key becomes "", so an
                // unknown type does nothing, and bad JSON only prints a stack trace.
                JSONObject object = new JSONObject(jsonString);
                String type = object.isNull("type") ? "" : object.getString("type");
                String value = object.isNull("value") ? "" : object.getString("value");
                if ("wechat".equals(type)) {//微信号
                    ContactUtil.openWechat(activity, value);
                } else if ("phone".equals(type)) {//客服电话
                    ContactUtil.dialPhone(activity, value);
                } else if ("qq".equals(type)) {//客服qq
                    ContactUtil.openQq(activity, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /** 关闭页面 */
        @JavascriptInterface
        public void onCloseView() {
            // Finishing leads to onDestroy, which may start the red-point task.
            activity.finish();
        }

        @JavascriptInterface
        public void onChangeUserAvatar() {
        }

        /** 设置自动登录 */
        @JavascriptInterface
        public void setAutoLogin(String isAutoLogin) {
            LogUtil.getInstance("-----FloatWebActivity-----").d("setAutoLogin text=="+isAutoLogin);
            SharedPreferences config = activity.getSharedPreferences("config", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = config.edit();
            // Only the exact string "yes" turns auto-login on; anything else, null included,
            // stores false.
            if ("yes".equals(isAutoLogin)) {
                editor.putBoolean("is_auto_login", true);
            } else {
                editor.putBoolean("is_auto_login", false);
            }
            // commit writes synchronously, so a later getBaseData call reads the new value.
            editor.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.getInstance("-----FloatWebActivity-----").d("onActivityResult resultCode ："+resultCode);
    }

    @Override
    public void tv_picture() {

    }

    @Override
    public void tv_photo() {

    }
}
