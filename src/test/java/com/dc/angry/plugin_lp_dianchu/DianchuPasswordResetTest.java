/*
 * Tests password resets through the plugin's dialogs and then checks logins with the old and the
 * new password. Each test starts the game, registers an account with UserCenterStub and starts a
 * login whose holder stays empty until the reset logs the player in. The captcha is read back from
 * UserCenterStub, and BackendServer request counts prove which reset path was taken. logInAgain
 * then logs out and tries the old password before the new one. The plugin's singletons are dropped
 * before the first test and after each test, once settle has let leftover requests end.
 */
package com.dc.angry.plugin_lp_dianchu;

import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountTypeCheckDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ForgetPasswordEmailDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ForgetPasswordEmailDialog2;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ForgetPasswordPhoneDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.OverseaEmailDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.stub.UserCenterStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * A password reset by email and by phone, then a login with the new password, the old one
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DianchuPasswordResetTest {

    /**
     * Prefix of every user-center path whose requests are counted on BackendServer; each check
     * appends a client/ or dcsdk/ path to it.
     */
    private static final String UC = "usercenter-v4/usercenter/";

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        // settle runs before newProcess so requests a login left running end while this test's
        // singletons still exist.
        settle();
        newProcess();
    }

    @Test
    public void resetByEmailThenLogIn() {
        startGame();
        UserCenterStub.register("player21", "secret21");
        AtomicReference<Object> login = login();
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        // The agreement is accepted before the middle link is tapped; the link must then bring
        // AccountTypeCheckDialog on top, where the registered account is entered.
        tap(quick.agreeText);
        tap(quick.midLinkText);
        AccountTypeCheckDialog check = top(AccountTypeCheckDialog.class);
        type(check.accountInput, "player21");
        tap(check.nextButton);
        ForgetPasswordEmailDialog dialog = top(ForgetPasswordEmailDialog.class);
        type(dialog.emailEdit, "player21@example.com");
        tap(dialog.captchaEdit.sendCodeTv);
        // The captcha arrives asynchronously, so the test waits until UserCenterStub has issued
        // one before typing it into the field.
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.captchaEdit, UserCenterStub.lastCaptcha());
        type(dialog.passwordEdit, "newpass21");
        tap(dialog.confirmButton);
        // The login started before the reset ends with it: userInfo waits for the holder and fails
        // the test if it holds an error.
        userInfo(login);
        // Exactly one reset request must reach the client path.
        assertEquals(1, BackendServer.requests(UC + "client/ResetPasswordByEmail"));
        logInAgain("player21", "secret21", "newpass21", "client/LoginKowloonPavilion");
    }

    @Test
    public void resetByPhoneThenLogIn() {
        startGame();
        UserCenterStub.register("player22", "secret22");
        AtomicReference<Object> login = login();
        top(QuickLoginDialog.class);
        // The mode-0 phone dialog is opened only after the plugin's account name is set to the
        // registered account; the mode-1 test below skips this step.
        DianchuSdkManager.getInstance().setAccountName("player22", "1002");
        resetOnPhoneDialog(0, "13800138022", "newpass22");
        userInfo(login);
        assertEquals(1, BackendServer.requests(UC + "client/ResetPassword"));
        logInAgain("player22", "secret22", "newpass22", "client/LoginKowloonPavilion");
    }

    /** Overseas, the email login's "forgot" link resets an email account's password by a mailed captcha. */
    @Test
    public void overseasEmailResetThenLogIn() {
        startGame();
        UserCenterStub.readsAs("player23@example.com");
        UserCenterStub.register("email", "player23@example.com", "secret23");
        AtomicReference<Object> login = login();
        top(QuickLoginDialog.class);
        // The email login dialog is posted straight onto DialogManager over the quick login
        // instead of being reached by taps.
        DialogManager.getInstance().postShowDialog(new OverseaEmailDialog(false, false));
        OverseaEmailDialog email = top(OverseaEmailDialog.class);
        tap(email.middleLinkText);
        ForgetPasswordEmailDialog2 dialog = top(ForgetPasswordEmailDialog2.class);
        type(dialog.emailEdit, "player23@example.com");
        // Here the code field's right button sends the captcha, where the domestic dialogs use
        // sendCodeTv.
        tap(dialog.codeEdit.getRightBtn());
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.codeEdit, UserCenterStub.lastCaptcha());
        type(dialog.passwordEdit, "newpass23");
        type(dialog.passwordAgainEdit, "newpass23");
        tap(dialog.confirmView);
        // After the reset the same OverseaEmailDialog instance is back on top, so its fields are
        // reused for both logins below.
        assertSame(email, top(OverseaEmailDialog.class));
        assertEquals(1, BackendServer.requests(UC + "dcsdk/ResetPasswordByEmailAndType"));

        type(email.emailInput, "player23@example.com");
        type(email.passwordInput, "secret23");
        tap(email.loginButton);
        // The old password is refused: the test waits for one mail-login request and a toast
        // containing -301-, and the pending login must still be empty.
        until(() -> BackendServer.requests(UC + "dcsdk/LoginKowloonPavilionByMail") == 1 && String.valueOf(lastToast()).contains("-301-"));
        assertNull(login.get());
        type(email.passwordInput, "newpass23");
        tap(email.loginButton);
        userInfo(login);
    }

    /** A phone account's reset (mode 1) logs in with the new password; the old one is refused after. */
    @Test
    public void phoneAccountResetThenLogIn() {
        startGame();
        UserCenterStub.readsAs("13800138023");
        UserCenterStub.register("phone", "13800138023", "secret23");
        AtomicReference<Object> login = login();
        top(QuickLoginDialog.class);
        resetOnPhoneDialog(1, "13800138023", "newpass23");
        userInfo(login);
        assertEquals(1, BackendServer.requests(UC + "dcsdk/ResetPassword"));
        logInAgain("13800138023", "secret23", "newpass23", "dcsdk/LoginKowloonPavilion");
    }

    /** The phone reset dialog of that mode: a captcha sent to phone, then the new password. */
    private static void resetOnPhoneDialog(int mode, String phone, String password) {
        DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(mode));
        ForgetPasswordPhoneDialog dialog = top(ForgetPasswordPhoneDialog.class);
        type(dialog.phoneEdit, phone);
        tap(dialog.captchaEdit.sendCodeTv);
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.captchaEdit, UserCenterStub.lastCaptcha());
        type(dialog.passwordEdit, password);
        tap(dialog.confirmView);
    }

    /**
     * Logs out and in again by account and password from the domestic screen: the old password is
     * refused, the new one logs in, each through path.
     */
    private static void logInAgain(String account, String oldPassword, String password, String path) {
        // Logging out lets login() start afresh; CheckAccountDialog comes up first, and its
        // more-login link leads back to QuickLoginDialog.
        loginService().logout();
        AtomicReference<Object> login = login();
        tap(top(CheckAccountDialog.class).moreLoginText);
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        tap(quick.switchLoginText);
        type(quick.accountEdit, account);
        type(quick.passwordEdit, oldPassword);
        tap(quick.agreeText);
        // Counting before the first attempt keeps the checks valid whatever earlier logins in the
        // test sent on this path; each attempt must add one, e.g. before 0 gives 1 after the
        // refusal and 2 after the success.
        int before = BackendServer.requests(UC + path);
        tap(quick.loginButton);
        // The refusal shows as one more request plus a toast containing -302-; the holder must
        // stay null because the login is still pending.
        until(() -> BackendServer.requests(UC + path) == before + 1 && String.valueOf(lastToast()).contains("-302-"));
        assertNull(login.get());
        type(quick.passwordEdit, password);
        tap(quick.loginButton);
        userInfo(login);
        assertEquals(before + 2, BackendServer.requests(UC + path));
    }
}
