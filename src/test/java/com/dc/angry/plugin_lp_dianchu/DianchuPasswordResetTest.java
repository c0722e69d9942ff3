package com.dc.angry.plugin_lp_dianchu;

import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountTypeCheckDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ForgetPasswordEmailDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ForgetPasswordPhoneDialog;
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

/**
 * J21: a password reset by email and by phone, then a login with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class DianchuPasswordResetTest {

    private static final String UC = "usercenter-v4/usercenter/";

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        settle();
        newProcess();
    }

    @Test
    public void resetByEmailThenLogIn() {
        startGame();
        UserCenterStub.register("player21", "secret21");
        AtomicReference<Object> login = login();
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        tap(quick.agreeText);
        tap(quick.midLinkText);
        AccountTypeCheckDialog check = top(AccountTypeCheckDialog.class);
        type(check.accountInput, "player21");
        tap(check.nextButton);
        ForgetPasswordEmailDialog dialog = top(ForgetPasswordEmailDialog.class);
        type(dialog.emailEdit, "player21@example.com");
        tap(dialog.captchaEdit.sendCodeTv);
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.captchaEdit, UserCenterStub.lastCaptcha());
        type(dialog.passwordEdit, "newpass21");
        tap(dialog.confirmButton);
        userInfo(login);
        assertEquals(1, BackendServer.requests(UC + "client/ResetPasswordByEmail"));
        logInAgain("player21", "newpass21");
    }

    @Test
    public void resetByPhoneThenLogIn() {
        startGame();
        UserCenterStub.register("player22", "secret22");
        AtomicReference<Object> login = login();
        top(QuickLoginDialog.class);
        DianchuSdkManager.getInstance().setAccountName("player22", "1002");
        DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(0));
        ForgetPasswordPhoneDialog dialog = top(ForgetPasswordPhoneDialog.class);
        type(dialog.emailEdit, "13800138022");
        tap(dialog.captchaEdit.sendCodeTv);
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.captchaEdit, UserCenterStub.lastCaptcha());
        type(dialog.passwordEdit, "newpass22");
        tap(dialog.confirmView);
        userInfo(login);
        assertEquals(1, BackendServer.requests(UC + "client/ResetPassword"));
        logInAgain("player22", "newpass22");
    }

    /** Logs out and in again by account and password from the domestic screen. */
    private static void logInAgain(String account, String password) {
        loginService().logout();
        AtomicReference<Object> login = login();
        tap(top(CheckAccountDialog.class).moreLoginText);
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        tap(quick.switchLoginText);
        type(quick.accountEdit, account);
        type(quick.passwordEdit, password);
        tap(quick.agreeText);
        tap(quick.loginButton);
        userInfo(login);
        assertEquals(1, BackendServer.requests(UC + "client/LoginKowloonPavilion"));
    }
}
