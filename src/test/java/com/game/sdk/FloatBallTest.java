/*
 * Robolectric tests of the floating ball shown after login. The login helper seeds a member, a
 * game user, a saved account and a shadow accelerometer so that auto-login succeeds without any
 * screen. Each test then drives the ball with touch events, sensor readings, pay calls or the
 * user-centre page's bridge. It checks the ball's layout params, the config preferences, the
 * started intents and the counters in SDKAppService. The stub server answers the SDK's requests
 * and records each click-stats upload, which the tests read after finishQueuedTasks has drained
 * the queued work.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.util.DensityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.SdkServerStub;

/** The ball, the user-centre bridge, pay, red dot and click stats, shake and logout. */
@Config(qualifiers = "xhdpi")
public class FloatBallTest extends SdkTestBase {
    /**
     * Sensor service that gets a shadow accelerometer in login, so a shake listener built later
     * finds a sensor to register with.
     */
    private SensorManager sensors;
    /**
     * The manager started in login; later steps call its pay, tip, float-view and logout methods.
     */
    private YXFSDKManager manager;

    /**
     * The accelerometer is added before the SDK starts. The saved account matches the seeded
     * member and game user, so showLogin logs in automatically.
     */
    private void login() throws Exception {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SdkServerStub.GameUser role = server.addGameUser(server.addMember("ball01", "secret1", "", ""), "2001", "ball_role");
        AccountStore.getInstance(app).saveAccount("", "", "", "", "", "ball01", "secret1", role.gameUsername, role.gameUserid);
        manager = startSdk();
        manager.showLogin(game, false, listener);
        assertLoggedIn("ball01", role);
        // the first poll's click upload resets the counters when it comes back
        waitFor("first stats", () -> server.stats.size() == 1);
        // Drains the queued work so that the counter reset from the first upload lands before a
        // test sets its own counts.
        finishQueuedTasks();
    }

    private SensorEvent accelerometer(float x, float y, float z) {
        // Builds one shadow accelerometer reading with the given axes. Only the magnitude of (x,
        // y, z) decides whether a shake is reported.
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{x, y, z})
                .setTimestamp(System.nanoTime()).build();
    }

    private WindowManager.LayoutParams ball() throws Exception {
        // Reads FloatManager's private layout params field, so x and y give the ball's current
        // position on screen.
        return (WindowManager.LayoutParams) field(FloatManager.getInstance(game), "layoutParams");
    }

    private void touch(int action, float x, float y) throws Exception {
        // Dispatches one touch straight to the ball's touch area, found by resource id, with no
        // window in between.
        View area = floatLayout().findViewById(app.getResources().getIdentifier("ll_fuck", "id", app.getPackageName()));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Lets the tasks the poll queued finish, then their results reach the main thread. */
    private static void finishQueuedTasks() throws InterruptedException {
        // The serial executor runs tasks one after another. The countdown therefore runs only
        // after every task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails after 15 seconds instead of hanging if a queued task never ends.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        idleFor(100);
    }

    @Test
    public void ballSnapsToTheNearerEdgeAndATapOpensTheUserCentre() throws Exception {
        login();
        // After login the ball starts at the left edge, halfway down the screen, and the order
        // popup is showing.
        assertEquals(0, ball().x);
        assertEquals(DensityUtil.getScreenHeight(game) / 2, ball().y);
        PopupWindow order = (PopupWindow) field(FloatManager.getInstance(game), "orderPopup");
        assertTrue(order.isShowing());

        int width = DensityUtil.getScreenWidth(game);
        // Pressing the ball closes the popup and saves that it should not be shown again.
        touch(MotionEvent.ACTION_DOWN, 5, 300);
        assertFalse(order.isShowing());
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_show_float_order", true));
        touch(MotionEvent.ACTION_MOVE, width * 3 / 4, 320);
        // While moving, the position is the touch point minus the press point: x is 3/4 of the
        // width minus 5, and y becomes 320 - 300 = 20.
        assertEquals(width * 3 / 4 - 5, ball().x);
        touch(MotionEvent.ACTION_UP, width * 3 / 4, 320);
        // Released past the middle, the ball ends up at the right edge after 300 ms. Its y stays
        // at 20.
        idleFor(300);
        assertEquals(width, ball().x);
        assertEquals(20, ball().y);

        // A move of only 2 px counts as a tap. It adds one ball click, removes the ball and opens
        // the user-centre page at the portal's oauth address, not in centre mode.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 12, 12);
        idleFor(10);
        assertEquals(1, SDKAppService.click_floatball);
        assertNull(floatLayout().getParent());
        Intent centre = nextStarted();
        assertEquals(FloatWebActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("https://sdk4.portal.example/oauth", centre.getStringExtra("url"));
        assertEquals("false", centre.getStringExtra("isCenter"));
    }

    @Test
    public void droppedOnTheBottomAreaTheBallHidesAndTheTipCanBeTurnedOff() throws Exception {
        login();
        int width = DensityUtil.getScreenWidth(game);
        int height = DensityUtil.getScreenHeight(game);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // Releasing at mid-width, 20 px above the bottom, drops the ball on the hide area.
        touch(MotionEvent.ACTION_MOVE, width / 2, height - 20);
        touch(MotionEvent.ACTION_UP, width / 2, height - 20);
        // The ball leaves its window and the hide tip dialog opens.
        assertNull(floatLayout().getParent());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The tip's don't-show-again button closes the dialog and saves that choice in config.
        tip.findViewById(app.getResources().getIdentifier("tv_tip_none", "id", app.getPackageName())).performClick();
        assertFalse(tip.isShowing());
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_show_float_tip", true));

        // shaking shows the ball again
        shadowOf(sensors).sendSensorEventToListeners(accelerometer(30f, 0f, 0f));
        // 30 on a single axis is above twice gravity, so the ball is back in a window.
        assertTrue(floatLayout().getParent() != null);

        // the next start keeps "don't show again"
        manager.LoginOut(false);
        // The flag is forced on to show that showTip reads the saved choice, turns the flag off
        // and opens no new dialog, so the latest dialog is still the old tip.
        YXFSDKManager.is_show_float_tip = true;
        YXFSDKManager.getInstance(game).showTip();
        assertFalse(YXFSDKManager.is_show_float_tip);
        assertTrue(ShadowDialog.getLatestDialog() == tip);
    }

    @Test
    public void shakeShowsTheBallAndClosesTheTip() throws Exception {
        login();
        manager.removeFloatView();
        manager.showTip();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // A reading of exactly one g, about 9.8, is below the threshold: the tip stays open and
        // the ball stays hidden.
        shadowOf(sensors).sendSensorEventToListeners(accelerometer(0f, 0f, SensorManager.GRAVITY_EARTH));
        assertTrue(tip.isShowing());
        assertNull(floatLayout().getParent());

        // (25, 12, 0) has a magnitude of about 27.7, so the shake closes the tip and brings the
        // ball back.
        shadowOf(sensors).sendSensorEventToListeners(accelerometer(25f, 12f, 0f));
        assertFalse(tip.isShowing());
        assertTrue(floatLayout().getParent() != null);
    }

    @Test
    public void userCentreBridge() throws Exception {
        login();
        // Builds the same page a tap on the ball starts, with the same extras.
        ActivityController<FloatWebActivity> controller = Robolectric.buildActivity(FloatWebActivity.class,
                new Intent(game, FloatWebActivity.class).putExtra("url", "https://sdk4.portal.example/oauth").putExtra("isCenter", "false")).setup();
        FloatWebActivity web = controller.get();
        // Opening the page turns the service's job flag off; closing it turns the flag on again
        // further down.
        assertFalse(SDKAppService.isDoingJob);
        WebView webView = view(web, "wx");
        assertEquals("https://sdk4.portal.example/oauth", shadowOf(webView).getLastLoadedUrl());

        // JsBridge is an inner class, so it is created on this activity instance.
        FloatWebActivity.JsBridge bridge = web.new JsBridge();
        // Base data for the page holds the logged-in member's id and token, the role name and the
        // auto-login choice.
        JSONObject base = new JSONObject(bridge.getBaseData());
        assertEquals(server.member("ball01").id, base.getString("userId"));
        assertEquals(server.member("ball01").memkey, base.getString("token"));
        assertEquals("ball_role", base.getString("gameUsername"));
        assertEquals("yes", base.getString("isAutoLogin"));

        // Each known event name adds one to its own counter. The unknown name changes neither of
        // the checked counters.
        bridge.userEven("pay");
        bridge.userEven("service");
        bridge.userEven("unknown");
        assertEquals(1, SDKAppService.click_pay);
        assertEquals(1, SDKAppService.click_service);

        bridge.onClipboard("GIFT-CODE");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-CODE", clipboard.getText().toString());

        // Each contact type takes its own path: a chat link ending in the number, a dial intent
        // with a tel: address, or the value copied to the clipboard.
        bridge.onCustomerService("{\"type\":\"qq\",\"value\":\"800123\"}");
        assertTrue(nextStarted().getDataString().endsWith("uin=800123"));
        bridge.onCustomerService("{\"type\":\"phone\",\"value\":\"4001234567\"}");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        bridge.onCustomerService("{\"type\":\"wechat\",\"value\":\"wx_service\"}");
        assertEquals("wx_service", clipboard.getText().toString());

        // Turning auto-login off from the page is saved in the config preferences.
        bridge.setAutoLogin("no");
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_auto_login", true));

        // The page's client takes over app-scheme links. It starts an activity, or shows an
        // install toast when the target package is missing. Plain https links stay in the WebView.
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "mqqwpa://im/chat?uin=800123"));
        assertEquals("mqqwpa://im/chat?uin=800123", nextStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("请先安装手机微信", ShadowToast.getTextOfLatestToast());
        // Once a package with this name is installed in the shadow package manager, the same kind
        // of link starts an activity instead of showing the toast.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=2"));
        assertEquals("weixin://wap/pay?prepayid=2", nextStarted().getDataString());
        // No package was installed for this scheme, so it still shows its install toast.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=1"));
        assertEquals("请先安装手机支付宝", ShadowToast.getTextOfLatestToast());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://sdk4.portal.example/page"));
        // a page of another site gets none of the user's data
        client.onPageStarted(webView, "https://other.example/page", null);
        assertFalse(new JSONObject(bridge.getBaseData()).has("token"));

        // Set before closing, so the red-dot count read after the page closes is 2.
        server.setRedPoints(2);
        bridge.onCloseView();
        assertTrue(web.isFinishing());
        // Runs the page through destroy so its closing steps run; the job flag is on again
        // afterwards.
        controller.pause().stop().destroy();
        assertTrue(SDKAppService.isDoingJob);
        waitFor("red dot after closing", () -> SDKAppService.redNoticesCount == 2);
    }

    @Test
    public void payChecksItsInputThenOpensThePayPage() throws Exception {
        // Before login, a pay call only shows the please-log-in toast.
        startSdk().showPay(game, "A1", "6", "app", "desc", "name", "ext");
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        login();
        // The amount must be whole digits, so "6.00" is refused. An empty fifth argument is
        // refused with its own message.
        manager.showPay(game, "A1", "6.00", "app", "desc", "name", "ext");
        assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());
        manager.showPay(game, "A1", "6", "app", "", "name", "ext");
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());

        // Each * becomes - in the pay URL. The path order is app, order, amount, ext, description,
        // name, which differs from the call's argument order.
        manager.showPay(game, "A*1", "600", "my*app", "gem*pack", "role*1", "ext*1");
        // The ball is hidden while paying, and the page opens in centre mode.
        assertNull(floatLayout().getParent());
        Intent pay = nextStarted();
        String url = "https://sdk4.paygate.example/cp/my-app/A-1/600/ext-1/gem-pack/role-1";
        assertEquals(url, pay.getStringExtra("url"));
        assertEquals("true", pay.getStringExtra("isCenter"));
        // The pay page loads exactly that URL and leaves the job flag set.
        FloatWebActivity page = Robolectric.buildActivity(FloatWebActivity.class, pay).setup().get();
        assertEquals(url, shadowOf((WebView) view(page, "wx")).getLastLoadedUrl());
        assertTrue(SDKAppService.isDoingJob);

        // A slash and a space inside a segment are percent-encoded as %2F and %20.
        manager.showPay(game, "A2", "6", "app", "gem/pack 2", "role", "ext");
        assertEquals("https://sdk4.paygate.example/cp/app/A2/6/ext/gem%2Fpack%202/role", nextStarted().getStringExtra("url"));
    }

    @Test
    public void redDotAndClickStatsAreUploadedEveryMinute() throws Exception {
        // Red points are set before login, so the first poll already reports three.
        server.setRedPoints(3);
        login();
        waitFor("red dot", () -> SDKAppService.redNoticesCount == 3);
        View dot = floatLayout().findViewById(app.getResources().getIdentifier("infor_ll", "id", app.getPackageName()));
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("3", ((TextView) floatLayout().findViewById(
                app.getResources().getIdentifier("infor_count", "id", app.getPackageName()))).getText().toString());

        // Counts set here go out with the next upload, one minute later.
        SDKAppService.click_pay = 2;
        SDKAppService.click_register = 1;
        idleFor(60000);
        finishQueuedTasks();
        // The second upload carries the counts as strings, and its answer resets them to zero.
        assertEquals(2, server.stats.size());
        assertEquals("2", server.stats.get(1).getString("pay"));
        assertEquals("1", server.stats.get(1).getString("register"));
        assertEquals(0, SDKAppService.click_pay);
        assertEquals(0, SDKAppService.click_register);

        // no answer: the counters wait for the next upload
        server.stop();
        // With the server stopped, the upload gets no answer.
        SDKAppService.click_pay = 4;
        idleFor(60000);
        finishQueuedTasks();
        assertEquals(4, SDKAppService.click_pay);
        // The red-dot count also keeps its last value of 3.
        assertEquals(3, SDKAppService.redNoticesCount);
    }

    @Test
    public void logoutRemovesEverythingAndTheNextStartIsFresh() throws Exception {
        // The game activity is built here, before login, so it can be destroyed and replaced later
        // in the test.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        game = first.get();
        login();
        View ball = floatLayout();
        // Logout detaches the ball, clears the login flag, unregisters every sensor listener and
        // stops SDKAppService.
        manager.LoginOut(false);
        assertNull(ball.getParent());
        assertFalse(SDKAppService.isLogin);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(SDKAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A minute later there is still only the first upload, so no further stats were sent after
        // logout.
        idleFor(60000);
        finishQueuedTasks();
        assertEquals(1, server.stats.size());

        // the game's next screen starts again and gets the ball
        first.pause().stop().destroy();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // After logout, startSdk returns a new manager instance.
        YXFSDKManager next = startSdk();
        assertNotSame(manager, next);
        next.showLogin(game, false, listener);
        // Waits until one login has been reported and a dialog is showing. After the next 3.5 s
        // and 1.5 s, the logins list holds two entries.
        waitFor("login animation", () -> logins.size() == 1 && ShadowDialog.getLatestDialog().isShowing());
        idleFor(3500);
        idleFor(1500);
        assertEquals(2, logins.size());
        // The new ball is built on the new activity, not on the destroyed one.
        assertSame(game, floatLayout().getContext());
    }
}
