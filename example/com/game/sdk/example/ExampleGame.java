/*
 * Runs the SDK inside a Robolectric test so that a plain main() can show it end to end. main runs
 * play through JUnit and turns the result into the exit code. play starts SdkServerStub, launches
 * GameActivity with the server url as the api_host extra, creates SDKAppService and then calls
 * login. It then runs the main looper until the SDK asks for an activity whose class name begins
 * with com.game.sdk.ui.mainUI.Login, builds that activity from the captured intent and prints what
 * its window shows. GameActivity must be set up before login, because its onCreate stores the host
 * and makes the first getInstance call.
 */
package com.game.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SdkServerStub;

/**
 * The example host game. Robolectric is the Android host here, so main() hands this class to its
 * JUnit runner. The game starts the server stand-in, points the SDK at it, makes the calls a game
 * makes (getInstance, showLogin), starts SDKAppService and opens the screen the SDK asks for, as
 * Android would, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static void main(String[] args) {
        // JUnitCore runs the class under RobolectricTestRunner, which supplies the Android
        // environment; each failure prints its stack trace, and the exit code is 1 unless every
        // test passed.
        Result result = new JUnitCore().run(ExampleGame.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The game's own Activity: it starts the SDK and asks for the login. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The api_host extra goes into the private "config" preferences before
            // YXFSDKManager.getInstance is first called, and commit writes synchronously, so the
            // value is stored by the time that call runs.
            getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                    .putString("api_host", getIntent().getStringExtra("api_host")).commit();
            YXFSDKManager.getInstance(this);
        }

        void login() {
            // The listener only prints what the SDK hands back, for either outcome.
            YXFSDKManager.getInstance(this).showLogin(this, false, new OnLoginListener() {
                @Override
                public void loginSuccess(LogincallBack logincallBack) {
                    System.out.println("game: logged in " + logincallBack);
                }

                @Override
                public void loginError(LoginErrorMsg errorMsg) {
                    System.out.println("game: login error " + errorMsg);
                }
            });
        }
    }

    @Test
    public void play() throws Exception {
        SdkServerStub server = new SdkServerStub();
        System.out.println("server stand-in on " + server.url());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("api_host", server.url());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
        // The service is created directly rather than started by an Intent, and its onCreate fills
        // the appid and gameid printed next.
        Robolectric.buildService(SDKAppService.class).create();
        System.out.println("SDK started: appid=" + SDKAppService.appid + " gameid=" + SDKAppService.gameid);
        game.login();

        Intent asked = null;
        // Waits at most 500 rounds of about 20 ms (roughly 10 s). Each round runs the queued
        // main-looper tasks and takes the next activity start the application recorded; a null
        // result keeps the earlier request, and the loop stops once the latest request is a login
        // screen.
        for (int i = 0; i < 500 && !isLoginScreen(asked); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            asked = next != null ? next : asked;
        }
        // Robolectric records activity starts without launching them, so the screen class is
        // resolved from the intent's component and set up with that same intent, as Android would
        // do.
        Class<? extends Activity> screen = Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, asked).setup().get();
        System.out.println("SDK opened " + screen.getSimpleName() + ":");
        print(shown.getWindow().getDecorView());
        server.stop();
    }

    /**
     * True only for a non-null intent whose component class name starts with
     * com.game.sdk.ui.mainUI.Login, so PermissonActivity, for example, does not match.
     */
    private static boolean isLoginScreen(Intent intent) {
        return intent != null && intent.getComponent().getClassName().startsWith("com.game.sdk.ui.mainUI.Login");
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, together with its
     * children. EditText and Button are tested before TextView because both extend it, and an
     * input prints its hint rather than its text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [input] " + ((EditText) view).getHint());
        } else if (view instanceof Button) {
            System.out.println("  [button] " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
