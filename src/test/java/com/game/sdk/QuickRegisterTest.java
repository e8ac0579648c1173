/*
 * Drives quick register through Robolectric. The phone login's link opens the proposed account,
 * registering it leads to the result screen and its saved screenshot, and that screen's login
 * button raises the real-name dialog, which is filled, refused or skipped. The private helpers
 * chain: openQuickRegister feeds register, and register feeds identityDialog. Each returns the
 * screen or dialog the next step needs. The inherited SdkServerStub is read back to confirm what
 * reached the server.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.ui.dialog.ShowBodyIdentityDialog;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPwdActivity;
import com.game.sdk.ui.mainUI.LoginQuickActivity;
import com.game.sdk.ui.mainUI.LoginQuickResultActivity;
import com.game.sdk.util.Messages;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Quick register and the real-name check that follows it. */
public class QuickRegisterTest extends SdkTestBase {

    /**
     * Reaches the quick-register screen through the phone login's ll_quick_back link. It then
     * waits until et_account is non-empty, because the proposed account is filled in later;
     * callers can read et_account and et_pwd only after this returns.
     */
    private LoginQuickActivity openQuickRegister() {
        LoginPhoneActivity phone = openLogin(startSdk());
        view(phone, "ll_quick_back").performClick();
        LoginQuickActivity quick = open(LoginQuickActivity.class);
        waitFor("proposed account", () -> ((EditText) view(quick, "et_account")).length() > 0);
        return quick;
    }

    private LoginQuickResultActivity register() {
        LoginQuickActivity quick = openQuickRegister();
        view(quick, "btn_login").performClick();
        return open(LoginQuickResultActivity.class);
    }

    /**
     * Taps the result screen's btn_login and waits until the latest dialog is a
     * ShowBodyIdentityDialog. ShadowDialog reports only the most recent dialog, so this must run
     * before any other dialog appears.
     */
    private Dialog identityDialog(LoginQuickResultActivity result) {
        view(result, "btn_login").performClick();
        waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() instanceof ShowBodyIdentityDialog);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Dialog counterpart of the inherited activity lookup: it resolves the id name with
     * getIdentifier in the dialog's own package, so the same id names work for screens and
     * dialogs.
     */
    private static <V extends android.view.View> V view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    @Test
    public void quickRegisterShowsTheAccountSavesTheScreenshotAndLogsInAfterRealName() throws Exception {
        LoginQuickActivity quick = openQuickRegister();
        String username = ((EditText) view(quick, "et_account")).getText().toString();
        String password = ((EditText) view(quick, "et_pwd")).getText().toString();
        // Read right after the screen opens, so merely opening quick register has already counted
        // one register click.
        assertEquals(1, SDKAppService.click_register);
        view(quick, "btn_login").performClick();

        LoginQuickResultActivity result = open(LoginQuickResultActivity.class);
        assertEquals(username, ((TextView) view(result, "tv_pwd_email_name_value")).getText().toString());
        assertEquals(password, ((TextView) view(result, "tv_pwd_email_add_value")).getText().toString());
        // The idle second gives the screenshot step time to write the png before its size is
        // checked.
        idleFor(1000);
        // Mirrors where the screenshot goes: external storage when it is mounted, otherwise the
        // app's files dir.
        String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : result.getFilesDir().getAbsolutePath();
        assertTrue(new File(dir + "/DemoPlay/账号/" + username + ".png").length() > 0);

        Dialog identity = identityDialog(result);
        ((EditText) view(identity, "username_edt")).setText("张三");
        ((EditText) view(identity, "identity_edt")).setText("11010119900307123X");
        view(identity, "btn_login").performClick();
        waitForToast(Messages.IDENTITY_SUCCESS);
        // The SdkServerStub stores the card number only when its nameAuth accepts the request.
        assertEquals("11010119900307123X", server.member(username).cardNo);
        assertFalse(identity.isShowing());
        // The first game user is the one the SdkServerStub's regMembers creates for the
        // registering game, so a successful login must use it.
        assertLoggedIn(username, server.member(username).gameUsers.get(0));
    }

    @Test
    public void realNameChecksItsFieldsAndCanBeSkipped() throws Exception {
        LoginQuickResultActivity result = register();
        String username = ((TextView) view(result, "tv_pwd_email_name_value")).getText().toString();
        Dialog identity = identityDialog(result);
        EditText name = view(identity, "username_edt");
        EditText id = view(identity, "identity_edt");

        // With both fields empty the client refuses with a toast before anything is sent.
        view(identity, "btn_login").performClick();
        assertEquals("姓名和身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("李四");
        id.setText("11010119900307123");
        // A 17-character ID keeps the button disabled. performClick still runs the click listener
        // on a disabled view, which is how the length toast below is reached.
        assertFalse(view(identity, "btn_login").isEnabled());
        view(identity, "btn_login").performClick();
        assertEquals("身份证长度不正确", ShadowToast.getTextOfLatestToast());
        // Eighteen characters enable the button. The SdkServerStub's nameAuth then refuses this
        // value, because it wants 17 digits followed by a digit or X, so the dialog stays open.
        id.setText("11010119900307ABCD");
        assertTrue(view(identity, "btn_login").isEnabled());
        view(identity, "btn_login").performClick();
        waitForToast("身份证号码不正确");
        assertTrue(identity.isShowing());

        // Closing the dialog skips real-name but still logs in, and cardNo keeps the
        // SdkServerStub's empty default.
        view(identity, "iv_finish").performClick();
        assertFalse(identity.isShowing());
        assertLoggedIn(username, server.member(username).gameUsers.get(0));
        assertEquals("", server.member(username).cardNo);
    }

    @Test
    public void withoutStoragePermissionTheScreenshotIsRefused() {
        // With storage denied, registration itself still works; only the screenshot save is
        // refused, and its toast is checked after the same one-second idle.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register();
        idleFor(1000);
        assertEquals("权限未开启，截图失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenUsernameAndTheBackArrow() {
        // The SdkServerStub's regMembers refuses an existing username, so typing this seeded name
        // over the proposal triggers the taken-account toast.
        server.addMember("taken01", "secret1", "", "");
        LoginPhoneActivity phone = openLogin(startSdk());
        // This route passes through the password login, so the quick screen's back arrow is
        // expected to return to LoginPwdActivity rather than to the phone login.
        view(phone, "ll_pwd_back").performClick();
        LoginPwdActivity pwd = open(LoginPwdActivity.class);
        view(pwd, "ll_quick_back").performClick();
        LoginQuickActivity quick = open(LoginQuickActivity.class);
        waitFor("proposed account", () -> ((EditText) view(quick, "et_account")).length() > 0);
        ((EditText) view(quick, "et_account")).setText("taken01");
        view(quick, "btn_login").performClick();
        waitForToast("该帐号已被注册");
        // After the refusal the button is usable again for another attempt.
        assertTrue(view(quick, "btn_login").isEnabled());

        view(quick, "iv_finish").performClick();
        open(LoginPwdActivity.class);
        assertTrue(quick.isFinishing());
    }
}
