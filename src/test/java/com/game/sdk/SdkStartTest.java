/*
 * Checks what YXFSDKManager does on start and on showLogin. On start it loads settings and device
 * info, imports accounts once from an older userinfo.db, and opens a permission screen for denied
 * permissions. On showLogin it reacts to a missing network or an up-to-date version.
 * seedEarlierStore must run before startSdk for its rows to be imported. The first test restarts
 * the SDK to show that a second start neither imports again nor replaces the kept device info.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.PermissonActivity;
import com.game.sdk.util.LogcatHelper;
import com.game.sdk.util.Messages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The SDK start and opening the login. */
public class SdkStartTest extends SdkTestBase {

    /**
     * Writes username/password pairs into userinfo.db in the earlier store's table layout.
     * Arguments come in pairs, so an odd count would read past the end of the array.
     */
    private void seedEarlierStore(String... usernamesAndPasswords) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("userinfo.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT)");
        for (int i = 0; i < usernamesAndPasswords.length; i += 2) {
            db.execSQL("INSERT INTO userinfo (username, password) VALUES (?, ?)",
                    new Object[]{usernamesAndPasswords[i], usernamesAndPasswords[i + 1]});
        }
        db.close();
    }

    @Test
    public void startReadsSettingsKeepsDeviceInfoImportsOnceAndAsksPermissions() {
        // Both permissions are denied, so start must open PermissonActivity asking for exactly
        // these two.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Three rows are seeded, but the one with an empty password is expected to be left out,
        // which leaves two after the import.
        seedEarlierStore("olduser1", "pass111", "olduser2", "pass222", "nopass", "");
        startSdk();
        LogcatHelper.getInstance(app).startLogging(); // already capturing: nothing more

        assertEquals("2001", SDKAppService.gameid);
        assertEquals("1001", SDKAppService.appid);
        assertEquals("default", SDKAppService.agentid);
        assertNotNull(SDKAppService.keyValue);

        Intent[] started = new Intent[1];
        // Polls the started-activity queue. The one-element array carries the Intent out, because
        // the lambda cannot assign a local.
        waitFor("permission request", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent permissions = started[0];
        assertEquals(PermissonActivity.class.getName(), permissions.getComponent().getClassName());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                permissions.getStringArrayListExtra("needRequest"));
        PermissonActivity asking = Robolectric.buildActivity(PermissonActivity.class, permissions).setup().get();
        assertEquals(2, shadowOf(asking).getLastRequestedPermission().requestedPermissions.length);
        // Empty result arrays are enough for the screen to finish.
        asking.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(asking.isFinishing());

        waitFor("import", () -> AccountStore.getInstance(app).getAllUsers().size() == 2);
        // The last account is the last imported row, olduser2.
        assertEquals("olduser2", AccountStore.getInstance(app).getLastAccount().username);

        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        assertTrue(config.getBoolean("isFirstSaveDM", false));
        String imeil = config.getString("imeil", "");
        assertFalse(imeil.isEmpty());
        assertEquals(imeil, SDKAppService.dm.imeil);

        // a later start loads the kept device info and does not import again
        YXFSDKManager.getInstance(game).LoginOut(false);
        // Seeded after the first import, so the count of 2 below shows this row is not imported.
        // The changed imeil shows the kept value is loaded rather than regenerated.
        seedEarlierStore("olduser3", "pass333");
        config.edit().putString("imeil", "kept-imeil").commit();
        startSdk();
        assertEquals("kept-imeil", SDKAppService.dm.imeil);
        // The idle gives a would-be import time to run before the count is checked.
        idleFor(500);
        assertEquals(2, AccountStore.getInstance(app).getAllUsers().size());
    }

    @Test
    public void permissionsAlreadyGrantedOpenNothing() {
        startSdk();
        idleFor(300);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showLoginWithoutNetworkToasts() {
        YXFSDKManager manager = startSdk();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, showLogin toasts the network error instead of opening a
        // screen, so a null listener is enough here.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.showLogin(game, false, null);
        assertEquals(Messages.NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showLoginChecksVersionThenOpensPhoneLogin() {
        YXFSDKManager manager = startSdk();
        // The SdkServerStub's latest version code defaults to 0, so the version check finds
        // nothing newer and the phone login opens.
        manager.showLogin(game, false, null);
        LoginPhoneActivity phone = open(LoginPhoneActivity.class);
        assertNotNull(view(phone, "et_phone"));
    }
}
