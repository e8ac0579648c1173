/*
 * Robolectric tests of the forgot-password screens reached from password login. openForget walks
 * from phone login to password login to the forget chooser. lookUp goes on to submit a username
 * and reach the screen that offers phone or email recovery. Each test seeds members on the stub
 * server, clicks views by id, and checks the next opened activity, toasts, layout visibility and
 * the click counters in SDKAppService.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.ui.mainUI.ForgetChoseActivity;
import com.game.sdk.ui.mainUI.ForgetPwdActivity;
import com.game.sdk.ui.mainUI.ForgetPwdChooseActivity;
import com.game.sdk.ui.mainUI.ForgetPwdEmailActivity;
import com.game.sdk.ui.mainUI.ForgetPwdPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginPwdActivity;
import com.game.sdk.util.Messages;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.SdkServerStub;

/** Forgot password, from the password screen's forget button. */
public class ForgotPasswordTest extends SdkTestBase {
    /**
     * Mobile bound to the first member. Its masked form, 137****3333, appears on the phone
     * recovery screen.
     */
    private static final String MOBILE = "13700003333";

    private ForgetChoseActivity openForget() {
        // Phone login's back link leads to password login, and its forget button leads to the
        // chooser.
        LoginPhoneActivity phone = openLogin(startSdk());
        view(phone, "ll_pwd_back").performClick();
        LoginPwdActivity pwd = open(LoginPwdActivity.class);
        view(pwd, "bt_forget").performClick();
        return open(ForgetChoseActivity.class);
    }

    private ForgetPwdChooseActivity lookUp(String username) {
        // The chooser's password row leads to the username form.
        view(openForget(), "rl_forget_pwd").performClick();
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        ((EditText) view(forget, "username")).setText(username);
        view(forget, "submit").performClick();
        return open(ForgetPwdChooseActivity.class);
    }

    @Test
    public void codeToTheBoundPhoneResetsThePassword() throws Exception {
        SdkServerStub.GameUser role = server.addGameUser(server.addMember("forget01", "oldpass1", MOBILE, ""), "2001", "f_role");
        ForgetPwdChooseActivity choose = lookUp("forget01");
        view(choose, "rl_phone").performClick();
        ForgetPwdPhoneActivity phone = open(ForgetPwdPhoneActivity.class);
        assertEquals(View.VISIBLE, view(phone, "rl_in_title_one").getVisibility());
        assertTrue(((TextView) view(phone, "tv_pwd_phone_title")).getText().toString().contains("137****3333"));

        // Requesting a code starts a countdown. One second later the label is 5, a digit and s,
        // such as 59s.
        view(phone, "bt_vetify").performClick();
        waitForToast("验证码已发送");
        idleFor(1000);
        assertTrue(((TextView) view(phone, "bt_vetify")).getText().toString().matches("5\\ds"));
        ((EditText) view(phone, "et_pwd")).setText("newpass1");
        ((EditText) view(phone, "et_vetify")).setText("0000".equals(server.lastCode(MOBILE)) ? "1111" : "0000");
        view(phone, "btn_login").performClick();
        waitForToast("验证码错误");

        ((EditText) view(phone, "et_vetify")).setText(server.lastCode(MOBILE));
        view(phone, "btn_login").performClick();
        waitForToast(Messages.RESET_SUCCESS);
        idleFor(2000);
        LoginPwdActivity pwd = open(LoginPwdActivity.class);
        ((EditText) view(pwd, "et_account")).setText("forget01");
        ((EditText) view(pwd, "et_pwd")).setText("oldpass1");
        view(pwd, "btn_login").performClick();
        waitForToast("密码错误");
        ((EditText) view(pwd, "et_pwd")).setText("newpass1");
        view(pwd, "btn_login").performClick();
        assertLoggedIn("forget01", role);
        assertEquals(1, SDKAppService.click_findByMobile);
        assertEquals(1, SDKAppService.click_inputName);
        assertEquals(1, SDKAppService.click_clickforgetPass);
        // The code was submitted twice, once wrong and once right, so this counter is 2 while the
        // others are 1.
        assertEquals(2, SDKAppService.click_submitMobile);
    }

    @Test
    public void noBoundPhoneShowsTheOtherLayout() {
        // A member with no mobile gets the second layout instead of the masked number.
        server.addMember("forget02", "oldpass2", "", "");
        view(lookUp("forget02"), "rl_phone").performClick();
        ForgetPwdPhoneActivity phone = open(ForgetPwdPhoneActivity.class);
        assertEquals(View.GONE, view(phone, "rl_in_title_one").getVisibility());
        assertEquals(View.VISIBLE, view(phone, "rl_in_title_two").getVisibility());
    }

    @Test
    public void resetMailToTheBoundEmail() {
        // Email recovery sends one mail to the bound address and swaps the first layout for the
        // success layout.
        server.addMember("forget03", "oldpass3", "", "f3@mail.example");
        view(lookUp("forget03"), "rl_email").performClick();
        ForgetPwdEmailActivity email = open(ForgetPwdEmailActivity.class);
        assertEquals("f3@mail.example", ((TextView) view(email, "tv_pwd_email_add_value")).getText().toString());
        view(email, "btn_login").performClick();
        waitFor("success layout", () -> view(email, "rl_in_title_two").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(email, "rl_in_title_one").getVisibility());
        assertEquals("f3@mail.example", server.mailsSent.get(0));
        assertEquals(1, SDKAppService.click_findByEmail);
        assertEquals(1, SDKAppService.click_submitEmail);
    }

    @Test
    public void noBoundEmailShowsItsLayout() {
        // With only a mobile bound, the email screen shows its third layout.
        server.addMember("forget04", "oldpass4", MOBILE, "");
        view(lookUp("forget04"), "rl_email").performClick();
        ForgetPwdEmailActivity email = open(ForgetPwdEmailActivity.class);
        assertEquals(View.VISIBLE, view(email, "rl_in_title_three").getVisibility());
        assertEquals(View.GONE, view(email, "rl_in_title_one").getVisibility());
    }

    @Test
    public void unknownOrEmptyUsernameIsRefused() {
        view(openForget(), "rl_forget_pwd").performClick();
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        // An empty username is refused at once. An unknown one is refused once the server answers,
        // and the form stays open.
        view(forget, "submit").performClick();
        assertEquals(Messages.EMPTY_USERNAME, ShadowToast.getTextOfLatestToast());
        ((EditText) view(forget, "username")).setText("nobody");
        view(forget, "submit").performClick();
        waitForToast("帐号不存在");
        assertTrue(!forget.isFinishing());
    }

    @Test
    public void forgotAccountOpensQqAndBackReturnsToPasswordLogin() {
        ForgetChoseActivity chose = openForget();
        // Both account-recovery rows open a chat link instead of a screen, and each adds one to
        // its own counter.
        view(chose, "rl_forget_acc").performClick();
        Intent qq = nextStarted();
        assertTrue(qq.getDataString().startsWith("mqqwpa://"));
        view(chose, "rl_forget_pwd_acc").performClick();
        assertTrue(nextStarted().getDataString().startsWith("mqqwpa://"));
        assertEquals(1, SDKAppService.click_forgetName);
        assertEquals(1, SDKAppService.click_forgetPassAndName);
        // Closing the chooser returns to password login.
        view(chose, "iv_finish").performClick();
        open(LoginPwdActivity.class);
    }
}
