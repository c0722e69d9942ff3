/*
 * Tests registration by account and by email, each followed by a login with the new account. The
 * dialogs are driven through LoginScreens, and UserCenterStub's stored accounts and BackendServer
 * request counts are checked. dianchuUid reads the logged-in uid from the plugin's login service,
 * so the same uid can be matched after a fresh login.
 */
package com.dc.angry.plugin_lp_dianchu;

import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountRegisterDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.EmailRegisterDialog;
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
import static org.junit.Assert.assertTrue;

/**
 * Registering by account and by email, then logging in with the new account; a password not
 * matching its repeat is refused by the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DianchuRegisterTest {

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
    public void registerByAccountThenLogIn() {
        startGame();
        AtomicReference<Object> login = login();
        QuickLoginDialog quick = top(QuickLoginDialog.class);
        tap(quick.agreeText);
        // The left link must bring AccountRegisterDialog on top.
        tap(quick.leftLinkText);
        AccountRegisterDialog dialog = top(AccountRegisterDialog.class);
        type(dialog.accountInput, "player20");
        type(dialog.passwordInput, "secret20");
        // The repeat differs from the password, so the dialog must refuse before any request is
        // sent.
        type(dialog.confirmPasswordInput, "secret21");
        // The agreement label is tapped only when the box is unchecked, so the box ends up
        // checked.
        if (!dialog.agreementCheckBox.isChecked()) {
            tap(dialog.agreementLabel);
        }
        tap(dialog.registerButton);
        // The mismatch toast has a single line; the trailing | joins it to an empty second line,
        // since lastToast reads both lines.
        assertEquals("两次输入的密码不一致|", lastToast());
        assertEquals(0, BackendServer.requests(UC + "client/RegisterNormal"));

        type(dialog.confirmPasswordInput, "secret20");
        tap(dialog.registerButton);
        userInfo(login);
        // The new account's uid is looked up in UserCenterStub's accounts to check the stored
        // account name.
        String uid = dianchuUid();
        assertEquals("player20", UserCenterStub.accounts().get(uid).get("account"));

        // Logging out and back in by account and password must give the same uid, and the single
        // LoginKowloonPavilion request shows that registration did not use that path.
        loginService().logout();
        login = login();
        tap(top(CheckAccountDialog.class).moreLoginText);
        quick = top(QuickLoginDialog.class);
        tap(quick.switchLoginText);
        type(quick.accountEdit, "player20");
        type(quick.passwordEdit, "secret20");
        tap(quick.agreeText);
        tap(quick.loginButton);
        userInfo(login);
        assertEquals(uid, dianchuUid());
        assertEquals(1, BackendServer.requests(UC + "client/LoginKowloonPavilion"));
    }

    @Test
    public void registerByEmailThenLogIn() {
        startGame();
        AtomicReference<Object> login = login();
        top(QuickLoginDialog.class);
        // EmailRegisterDialog is posted straight over the quick login instead of being reached by
        // taps.
        DialogManager.getInstance().postShowDialog(new EmailRegisterDialog());
        EmailRegisterDialog dialog = top(EmailRegisterDialog.class);
        if (!dialog.agreementCheckBox.isChecked()) {
            tap(dialog.agreementLabel);
        }
        type(dialog.emailEdit, "player20@example.com");
        tap(dialog.codeEdit.sendCodeTv);
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.codeEdit, UserCenterStub.lastCaptcha());
        type(dialog.passwordEdit, "secret20");
        type(dialog.passwordAgainEdit, "secret20");
        tap(dialog.registerButton);
        userInfo(login);
        String uid = dianchuUid();
        // Only the presence of an email on the account is checked, not its value.
        assertTrue(UserCenterStub.accounts().get(uid).containsKey("email"));
        assertEquals(1, BackendServer.requests(UC + "dcsdk/RegisterEmail"));
    }

    private static String dianchuUid() {
        // What revertService returns for the proxied login service is cast to the plugin's class
        // to reach the social login's uid.
        com.dc.angry.plugin_lp_dianchu.login.DianchuLoginService service = (com.dc.angry.plugin_lp_dianchu.login.DianchuLoginService)
                com.dc.angry.api.service.ServiceFinderProxy.revertService(loginService());
        return service.getSocialLoginService().getLoginInfo().uid;
    }
}
