package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.db.dao.UserInfoStore;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.ui.dialog.ShowLoginAnimDialog;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.PermissonActivity;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogcatHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.SdkServerStub;

/**
 * Runs each test as a game would: a fresh host Activity, the server stand-in on loopback and the
 * SDK's process-wide state cleared, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected Activity game;
    protected SdkServerStub server;
    protected final List<LogincallBack> logins = new ArrayList<LogincallBack>();
    protected final List<LoginErrorMsg> loginErrors = new ArrayList<LoginErrorMsg>();
    protected final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack logincallBack) {
            logins.add(logincallBack);
        }

        @Override
        public void loginError(LoginErrorMsg errorMsg) {
            loginErrors.add(errorMsg);
        }
    };

    @Before
    public void setUpHost() throws Exception {
        // Also reset before each test, in case a test from another class left state behind.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        server = new SdkServerStub();
        // Points the SDK at the stub. This must be in place before startSdk reads the settings.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("api_host", server.url()).commit();
        // Both permissions are granted by default, and tests deny them to change that.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownHost() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Stopped before resetStatics drops the helper's instance, so capture does not run into
        // the next test.
        LogcatHelper.getInstance(app).stopLogging();
        resetStatics();
    }

    /** The game's start: getInstance, then the service Android would start. */
    protected YXFSDKManager startSdk() {
        YXFSDKManager manager = YXFSDKManager.getInstance(game);
        // Flags 0, start id 1, as Android would deliver the first start.
        Robolectric.buildService(SDKAppService.class).create().startCommand(0, 1);
        return manager;
    }

    /** The game's login call; with no saved account the SDK opens its phone login screen. */
    protected LoginPhoneActivity openLogin(YXFSDKManager manager) {
        manager.showLogin(game, false, listener);
        return open(LoginPhoneActivity.class);
    }

    /** Waits for the login-animation dialog, lets it run its five seconds and checks the game was told. */
    protected LogincallBack finishLoginAnimation() {
        waitFor("login animation", () -> ShadowDialog.getLatestDialog() instanceof ShowLoginAnimDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // 3500 + 1500 = 5000 ms of looper time, the animation's full run.
        idleFor(3500);
        idleFor(1500);
        assertEquals(1, logins.size());
        assertTrue(SDKAppService.isLogin);
        return logins.get(0);
    }

    /** What every successful login leaves: the game told, the account saved, the ball shown. */
    protected void assertLoggedIn(String username, SdkServerStub.GameUser gameUser) throws Exception {
        LogincallBack result = finishLoginAnimation();
        assertEquals(gameUser.gameUsername, result.username);
        assertEquals(gameUser.gameUserid, result.userId);
        // The token the game receives is the member's memkey.
        assertEquals(server.member(username).memkey, result.udtoken);
        assertEquals(username, AccountStore.getInstance(app).getLastAccount().username);
        assertEquals(gameUser.gameUserid, AccountStore.getInstance(app).getLastAccount().gameUserid);
        // A float view with a parent has been attached to the window.
        assertNotNull(floatLayout().getParent());
    }

    protected View floatLayout() throws Exception {
        Field field = FloatManager.class.getDeclaredField("floatLayout");
        field.setAccessible(true);
        return (View) field.get(FloatManager.getInstance(game));
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void resetStatics() throws Exception {
        // Singletons are cleared so each test builds them against its own Application and stub.
        setStatic(YXFSDKManager.class, "instance", null);
        YXFSDKManager.is_show_float_tip = true;
        setStatic(FloatManager.class, "instance", null);
        setStatic(ApiClient.class, "instance", null);
        setStatic(ApiClient.class, "appContext", null);
        setStatic(LogcatHelper.class, "instance", null);
        setStatic(AccountStore.class, "instance", null);
        setStatic(UserInfoStore.class, "instance", null);
        setStatic(DebugConfig.class, "loadingDialog", null);
        DebugConfig.isDebug = false;
        setStatic(LoginPhoneActivity.class, "loginListener", null);
        // Every static of SDKAppService is reset by type. Ints become 0 and booleans false, except
        // isDoingJob, which becomes true. Other fields become null, except downUrlLocation, which
        // becomes "".
        for (Field field : SDKAppService.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            } else if (field.getType() == int.class) {
                field.setInt(null, 0);
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, field.getName().equals("isDoingJob"));
            } else {
                field.set(null, field.getName().equals("downUrlLocation") ? "" : null);
            }
        }
    }

    /** Runs the main looper until the condition holds; AsyncTasks and the server work on real threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 seconds of real time, because the stub and AsyncTasks run on real
        // threads that looper idling does not drive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Posted main-thread work runs before each check, so results delivered back to the UI
            // are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep lets the background threads move on between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The loop keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void idleFor(long millis) {
        // Advances the fake clock and runs delayed main-looper messages only. It does not wait for
        // real threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen the SDK asked for (from any context), checked and opened as Android would. */
    protected <T extends Activity> T open(Class<T> cls) {
        // Consumes the intent, so each call sees the next started screen.
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity started, past the permission request the start's own thread may open at any time. */
    protected Intent nextStarted() {
        final Intent[] found = new Intent[1];
        // Permission-screen intents are dropped while waiting. An intent without a component, such
        // as an ACTION_VIEW, compares as "null" and is returned.
        waitFor("a started activity", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
                && !PermissonActivity.class.getName().equals(String.valueOf(found[0].getComponent() == null ? null
                : found[0].getComponent().getClassName())));
        return found[0];
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <V extends View> V view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}
