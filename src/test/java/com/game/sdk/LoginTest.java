/*
 * Robolectric tests of the login paths. They cover auto-login from a saved account, phone login
 * with a texted or voice code, account and password, the saved-account drop-downs and both account
 * pickers, plus a check that the avatar disk cache leaves no file open. seedPlayer puts members
 * and game users on the stub server. The saved account in AccountStore drives auto-login, while
 * the other tests walk the screens by clicking views and check assertLoggedIn, toasts and click
 * counters. Codes are read back from the server with lastCode, and wrong codes are picked so they
 * cannot match it.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.ui.dialog.ShowVertifyDialog;
import com.game.sdk.ui.dialog.ShowVertifyVoiceDialog;
import com.game.sdk.ui.mainUI.LoginGameSeleAccActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPwdActivity;
import com.game.sdk.ui.mainUI.LoginYxfSeleAccActivity;
import com.game.sdk.util.BitmapDiskCache;
import com.game.sdk.util.Messages;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.SdkServerStub;

/** Auto-login, phone + code, voice code, account + password, the drop-downs and the account picker. */
public class LoginTest extends SdkTestBase {
    /**
     * A valid mobile. 12800001111 further down fails because its second digit is 2.
     */
    private static final String MOBILE = "13800001111";

    /**
     * Each seeded member gets one game user under "2001", named after the member with _role added.
     */
    private SdkServerStub.GameUser seedPlayer(String username, String password, String mobile) {
        return server.addGameUser(server.addMember(username, password, mobile, ""), "2001", username + "_role");
    }

    /**
     * Sends a code, checks one second later that the countdown has started, then types the code
     * the server last issued.
     */
    private void sendAndEnterCode(LoginPhoneActivity phone) {
        ((EditText) view(phone, "et_phone")).setText(MOBILE);
        view(phone, "bt_vetify").performClick();
        waitForToast("验证码已发送");
        idleFor(1000);
        assertTrue(((Button) view(phone, "bt_vetify")).getText().toString().matches("5\\ds"));
        ((EditText) view(phone, "et_vetify")).setText(server.lastCode(MOBILE));
    }

    @Test
    public void autoLoginLogsInTheLastSavedAccount() throws Exception {
        SdkServerStub.GameUser role = seedPlayer("player01", "secret1", "");
        // Its username, password and game user all match the seeded member, so auto-login succeeds
        // with no screen shown.
        AccountStore.getInstance(app).saveAccount("", "", "", "", "", "player01", "secret1", role.gameUsername, role.gameUserid);
        startSdk().showLogin(game, false, listener);
        assertLoggedIn("player01", role);
    }

    @Test
    public void autoLoginPicksTheSavedGameUserAmongSeveral() throws Exception {
        SdkServerStub.GameUser first = seedPlayer("player01", "secret1", "");
        SdkServerStub.GameUser second = server.addGameUser(server.member("player01"), "2001", "second_role");
        // The saved game user id selects the second role, so login reports that role and not the
        // first.
        AccountStore.getInstance(app).saveAccount("", "", "", "", "", "player01", "secret1", second.gameUsername, second.gameUserid);
        startSdk().showLogin(game, false, listener);
        assertLoggedIn("player01", second);
        assertFalse(first.gameUserid.equals(logins.get(0).userId));
    }

    @Test
    public void autoLoginFallsBackToPhoneLogin() {
        // the saved game user is not one of the account's, then the password no longer matches
        SdkServerStub.GameUser role = seedPlayer("player01", "secret1", "");
        // The unknown game user id makes auto-login give up and open phone login, with the
        // automatic flag off.
        AccountStore.getInstance(app).saveAccount("", "", "", "", "", "player01", "secret1", role.gameUsername, "unknown");
        YXFSDKManager manager = startSdk();
        manager.showLogin(game, false, listener);
        open(LoginPhoneActivity.class);
        assertFalse(SDKAppService.isAutomatic);

        // A changed saved password fails the same way and leaves the user logged out.
        AccountStore.getInstance(app).saveAccount("", "", "", "", "", "player01", "changed", role.gameUsername, role.gameUserid);
        manager.showLogin(game, false, listener);
        open(LoginPhoneActivity.class);
        assertFalse(SDKAppService.isLogin);
    }

    @Test
    public void phoneCodeLoginWithOneAccount() throws Exception {
        SdkServerStub.GameUser role = seedPlayer("player02", "secret2", MOBILE);
        LoginPhoneActivity phone = openLogin(startSdk());
        sendAndEnterCode(phone);
        // With one account on the mobile, login happens at once and the phone screen closes.
        view(phone, "btn_login").performClick();
        assertLoggedIn("player02", role);
        assertTrue(phone.isFinishing());
        assertEquals(1, SDKAppService.click_loginMbile);
    }

    @Test
    public void phoneCodeLoginWithSeveralAccountsOpensThePicker() throws Exception {
        seedPlayer("player03", "secret3", MOBILE);
        SdkServerStub.GameUser picked = seedPlayer("player04", "secret4", MOBILE);
        LoginPhoneActivity phone = openLogin(startSdk());
        sendAndEnterCode(phone);
        // Two accounts on the mobile open the picker. Row 1 is the second seeded account.
        view(phone, "btn_login").performClick();

        LoginYxfSeleAccActivity picker = open(LoginYxfSeleAccActivity.class);
        NumberPicker wheel = view(picker, "picker");
        assertEquals("player04", wheel.getDisplayedValues()[1]);
        // Calls the wheel's change listener directly, from row 0 to row 1, as scrolling would.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 1);
        view(picker, "btn_login").performClick();
        assertLoggedIn("player04", picked);
    }

    @Test
    public void phoneLoginChecksItsInput() {
        seedPlayer("player02", "secret2", MOBILE);
        LoginPhoneActivity phone = openLogin(startSdk());
        EditText phoneEdit = view(phone, "et_phone");
        EditText codeEdit = view(phone, "et_vetify");
        View login = view(phone, "btn_login");

        // The checks run in order: empty phone, invalid phone, empty code, invalid code. Each
        // shows its message without a request.
        login.performClick();
        assertEquals(Messages.EMPTY_PHONE, ShadowToast.getTextOfLatestToast());
        phoneEdit.setText("12800001111");
        login.performClick();
        assertEquals(Messages.INVALID_PHONE, ShadowToast.getTextOfLatestToast());
        // The send-code button applies the same phone check.
        view(phone, "bt_vetify").performClick();
        assertEquals(Messages.INVALID_PHONE, ShadowToast.getTextOfLatestToast());
        phoneEdit.setText(MOBILE);
        login.performClick();
        assertEquals(Messages.EMPTY_CODE, ShadowToast.getTextOfLatestToast());
        // A two-digit code is refused and the login button is disabled. After a code is sent, a
        // four-digit entry enables it again.
        codeEdit.setText("12");
        login.performClick();
        assertEquals(Messages.INVALID_CODE, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isEnabled());

        view(phone, "bt_vetify").performClick();
        waitForToast("验证码已发送");
        String wrong = "0000".equals(server.lastCode(MOBILE)) ? "1111" : "0000";
        codeEdit.setText(wrong);
        assertTrue(login.isEnabled());
        login.performClick();
        waitForToast("验证码错误");
        assertFalse(SDKAppService.isLogin);
    }

    @Test
    public void voiceCodeAfterTheCountdown() {
        LoginPhoneActivity phone = openLogin(startSdk());
        Button codeButton = view(phone, "bt_vetify");
        ((EditText) view(phone, "et_phone")).setText(MOBILE);
        codeButton.performClick();
        waitForToast("验证码已发送");
        String smsCode = server.lastCode(MOBILE);
        // After 61 s the countdown is over and the button offers to resend.
        idleFor(61000);
        assertEquals("重新发送", codeButton.getText().toString());

        // Resending opens a dialog. Its voice button opens the voice-code dialog, and that
        // dialog's confirm button sends the code and restarts the countdown.
        codeButton.performClick();
        waitFor("resend dialog", () -> ShadowDialog.getLatestDialog() instanceof ShowVertifyDialog);
        Dialog resend = ShadowDialog.getLatestDialog();
        resend.findViewById(phone.getResources().getIdentifier("btn_voice", "id", phone.getPackageName())).performClick();
        waitFor("voice dialog", () -> ShadowDialog.getLatestDialog() instanceof ShowVertifyVoiceDialog);
        Dialog voice = ShadowDialog.getLatestDialog();
        voice.findViewById(phone.getResources().getIdentifier("btn_yes", "id", phone.getPackageName())).performClick();
        // Passes once a new code reaches the server or the button is counting again.
        waitFor("voice code sent", () -> !smsCode.equals(server.lastCode(MOBILE)) || codeButton.getText().toString().endsWith("s"));
        // Advances one second per check until the label is a number of seconds.
        waitFor("countdown", () -> {
            idleFor(1000);
            return codeButton.getText().toString().matches("\\d+s");
        });
        assertFalse(resend.isShowing());
        assertFalse(voice.isShowing());

        // built with the context alone, the dialog shows and its confirm button just closes it
        ShowVertifyVoiceDialog plain = new ShowVertifyVoiceDialog(phone);
        plain.show();
        plain.findViewById(phone.getResources().getIdentifier("btn_yes", "id", phone.getPackageName())).performClick();
        assertFalse(plain.isShowing());
    }

    /**
     * Password login is reached through the phone screen's back link.
     */
    private LoginPwdActivity openPasswordLogin() {
        LoginPhoneActivity phone = openLogin(startSdk());
        view(phone, "ll_pwd_back").performClick();
        return open(LoginPwdActivity.class);
    }

    @Test
    public void passwordLoginWithOneGameUser() throws Exception {
        SdkServerStub.GameUser role = seedPlayer("player05", "secret5", "");
        LoginPwdActivity pwd = openPasswordLogin();
        ((EditText) view(pwd, "et_account")).setText("player05");
        ((EditText) view(pwd, "et_pwd")).setText("secret5");
        // With both fields filled, the login button is enabled.
        assertTrue(view(pwd, "btn_login").isEnabled());
        view(pwd, "btn_login").performClick();
        assertLoggedIn("player05", role);
    }

    @Test
    public void passwordLoginWithSeveralGameUsersOpensTheGamePicker() throws Exception {
        seedPlayer("player06", "secret6", "");
        SdkServerStub.GameUser picked = server.addGameUser(server.member("player06"), "2001", "other_role");
        LoginPwdActivity pwd = openPasswordLogin();
        ((EditText) view(pwd, "et_account")).setText("player06");
        ((EditText) view(pwd, "et_pwd")).setText("secret6");
        view(pwd, "btn_login").performClick();

        // Several game users open the game picker. Row 1 shows the second role's name.
        LoginGameSeleAccActivity picker = open(LoginGameSeleAccActivity.class);
        NumberPicker wheel = view(picker, "picker");
        assertEquals("游戏号:other_role", wheel.getDisplayedValues()[1]);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 1);

        // no answer: the message, and the button works again
        SdkServerStub down = new SdkServerStub();
        down.stop();
        // api_host is pointed at a stub that was stopped right away, so the request cannot
        // connect.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("api_host", down.url()).commit();
        view(picker, "btn_login").performClick();
        waitForToast(Messages.REQUEST_FAILED);
        assertTrue(view(picker, "btn_login").isEnabled());

        // Pointing api_host back at the live stub lets the same picker finish login.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("api_host", server.url()).commit();
        view(picker, "btn_login").performClick();
        assertLoggedIn("player06", picked);
    }

    @Test
    public void passwordLoginRefusedShowsTheServerMessage() {
        seedPlayer("player07", "secret7", "");
        LoginPwdActivity pwd = openPasswordLogin();
        ((EditText) view(pwd, "et_account")).setText("player07");
        view(pwd, "btn_login").performClick();
        // With no password, the login is refused before any request. A wrong password shows the
        // server's refusal.
        assertEquals(Messages.EMPTY_PASSWORD, ShadowToast.getTextOfLatestToast());
        ((EditText) view(pwd, "et_pwd")).setText("wrong77");
        view(pwd, "btn_login").performClick();
        waitForToast("密码错误");
        assertFalse(SDKAppService.isLogin);
    }

    @Test
    public void savedAccountDropDownsFillAndDelete() throws Exception {
        AccountStore store = AccountStore.getInstance(app);
        // Only saved01 carries a mobile. Its mobile fills the phone field, and saved01 is the
        // account shown first on password login.
        store.saveAccount("2", "", "", "", "", "saved02", "pw0002", "", "");
        store.saveAccount("1", "", "", "", "13900002222", "saved01", "pw0001", "", "");

        LoginPhoneActivity phone = openLogin(startSdk());
        waitFor("last mobile filled", () -> "13900002222".equals(((EditText) view(phone, "et_phone")).getText().toString()));
        view(phone, "iv_userselect").performClick();
        ListView phones = dropDown(phone, "popupWindow");
        // Only one saved account has a mobile, so the phone drop-down lists one row.
        assertEquals(1, phones.getAdapter().getCount());

        view(phone, "ll_pwd_back").performClick();
        LoginPwdActivity pwd = open(LoginPwdActivity.class);
        EditText account = view(pwd, "et_account");
        view(pwd, "et_pwd").requestFocus();
        // After the password field takes focus, the drop-down arrow becomes visible.
        waitFor("saved users listed", () -> view(pwd, "iv_userselect").getVisibility() == View.VISIBLE);
        view(pwd, "iv_userselect").performClick();
        ListView users = dropDown(pwd, "userPopup");
        assertEquals(2, users.getAdapter().getCount());
        assertEquals("saved01", account.getText().toString());
        // Picking row 1 fills in both the account and its saved password.
        users.performItemClick(null, 1, 1);
        assertEquals("saved02", account.getText().toString());
        assertEquals("pw0002", ((EditText) view(pwd, "et_pwd")).getText().toString());

        view(pwd, "iv_userselect").performClick();
        ListAdapter adapter = users.getAdapter();
        // Delete in row 1's view removes saved02 from the store, leaves saved01 as the last
        // account and clears the account field.
        adapter.getView(1, null, users).findViewById(
                pwd.getResources().getIdentifier("ib_delete", "id", pwd.getPackageName())).performClick();
        assertEquals(1, store.getAllUsers().size());
        assertEquals("saved01", store.getLastAccount().username);
        assertEquals("", account.getText().toString());
    }

    @Test
    public void avatarCacheClosesItsFiles() throws Exception {
        // The cache writes under external storage, so the read permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BitmapDiskCache cache = new BitmapDiskCache();
        // Saves, then loads, checking after each step that no descriptor on the file is still
        // open.
        cache.saveBitmap("avatar.png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app, 2);
        File file = new File(Environment.getExternalStorageDirectory(), "yxfimgcache/pics/avatar.png");
        assertTrue(file.length() > 0);
        assertFalse(isOpen(file));
        assertNotNull(cache.loadBitmap("avatar.png", app));
        assertFalse(isOpen(file));
    }

    /** Whether this process still holds a descriptor on the file. */
    private static boolean isOpen(File file) throws Exception {
        // Uses the canonical path so it can equal the link targets under /proc/self/fd.
        String path = file.getCanonicalPath();
        // Each entry there is a symbolic link to something this process has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (path.equals(Files.readSymbolicLink(fd.toPath()).toString())) {
                    return true;
                }
            } catch (java.io.IOException gone) {
                // closed while listing
            }
        }
        return false;
    }

    /**
     * Asserts that the popup held in the given private field is showing, then returns the list
     * inside it, found by the lv_pw id.
     */
    private static ListView dropDown(Object screen, String popupField) throws Exception {
        PopupWindow popup = (PopupWindow) field(screen, popupField);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        return content.findViewById(content.getResources().getIdentifier("lv_pw", "id", ((Context) screen).getPackageName()));
    }
}
