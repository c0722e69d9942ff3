/*
 * Logs in through the dianchu login service in each way the login screen offers: device icon,
 * account and password, QQ icon, phone and captcha, and two failing inputs. Each test starts the
 * game, sets up accounts in UserCenterStub, asks for a login, works the QuickLoginDialog with the
 * LoginScreens helpers and waits for the result. The checks compare the uid and token the social
 * login holds with the stub's records, check the saved accounts' type and uid, and count the
 * requests BackendServer received per endpoint.
 */
package com.dc.angry.plugin_lp_dianchu;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.EngineExample;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.plugin_l_qq.QQTest;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.login.DianchuLoginService;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.stub.UserCenterStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game's login through ILoginService "dianchu" on the domestic login screen, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DianchuLoginTest {

    /**
     * Path prefix of the user center's endpoints, used to count requests with
     * BackendServer.requests.
     */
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

    /** The social login's own result: the user center's uid and token. */
    private static ISocialLoginService.UidAndToken dianchuLogin() {
        // revertService gives back the service behind the proxy, which is cast so its social
        // login's uid and token can be read.
        DianchuLoginService service = (DianchuLoginService) ServiceFinderProxy.revertService(loginService());
        return service.getSocialLoginService().getLoginInfo();
    }

    @Test
    public void deviceLoginIsSavedAndThePickerLogsItInAgain() {
        startGame();
        AtomicReference<Object> login = login();
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        tap(dialog.agreeText);
        tapLoginIcon(dialog, "-2");
        ILoginService.UserInfo user = userInfo(login);

        // The device login creates the only stub account that has a device_id, and the uid and
        // token must match that record.
        Map<String, Object> device = UserCenterStub.accounts().values().stream()
                .filter(a -> a.containsKey("device_id")).findFirst().orElseThrow(AssertionError::new);
        ISocialLoginService.UidAndToken token = dianchuLogin();
        assertEquals(device.get("uid"), token.uid);
        assertEquals(device.get("longe_token"), token.token);
        assertFalse(user.getUid().isEmpty());
        List<GameAccountBean> saved = savedAccounts();
        assertEquals(1, saved.size());
        // The saved type is the code of the icon tapped, "-2".
        assertEquals("-2", saved.get(0).getType());
        assertEquals(token.uid, saved.get(0).getUid());

        loginService().logout();
        login = login();
        CheckAccountDialog picker = top(CheckAccountDialog.class);
        tap(picker.loginText);
        userInfo(login);
        // Logging in again from the picker leaves FastLogin at one request and the token
        // unchanged, and adds no second saved account.
        assertEquals(1, BackendServer.requests(UC + "client/FastLogin"));
        assertEquals(device.get("longe_token"), dianchuLogin().token);
        assertEquals(1, savedAccounts().size());
    }

    /** The game, through the engine bridge alone, asks for LoginService "dianchu" and its login. */
    @Test
    public void accountPasswordLogin() throws Throwable {
        startGame();
        String uid = UserCenterStub.register("player01", "secret01");
        EngineExample engine = new EngineExample();
        // Each engine.call returns text, and handle turns it into the object handle. The login's
        // result is awaited with engine.callback(), so its answer is recorded in engine.calls.
        long dianchu = EngineExample.handle(engine.call(engine.root(INativePreset.class), "getService", "\"LoginService\"", "\"dianchu\""));
        engine.call(EngineExample.handle(engine.call(dianchu, "login")), "await", engine.callback());
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        tap(dialog.switchLoginText);
        type(dialog.accountEdit, "player01");
        type(dialog.passwordEdit, "secret01");
        tap(dialog.agreeText);
        tap(dialog.loginButton);
        until(() -> engine.calls.size() >= 2);
        // The second recorded call must be the callback's onSuccess. The assertion message is that
        // call's text.
        assertTrue(engine.calls.get(1), engine.calls.get(1).startsWith("1.onSuccess["));
        assertEquals(uid, dianchuLogin().uid);
        assertEquals("1002", savedAccounts().get(0).getType());
    }

    /** The login screen's QQ icon: QQ's answer reaches the game activity and logs in once. */
    @Test
    public void qqIconLogsInOnce() {
        AngryActivity game = startGame();
        QQTest.installQq(game);
        AtomicReference<Object> login = login();
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        tap(dialog.agreeText);
        tapLoginIcon(dialog, "152");
        UserCenterTest.answerQq(game);
        userInfo(login);
        settle();
        // QQ's account, then the game's login through the helper.
        assertEquals(2, BackendServer.requests(UC + "client/SocialLogin"));
    }

    @Test
    public void phoneCaptchaLogin() {
        startGame();
        AtomicReference<Object> login = login();
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        type(dialog.phoneEdit, "13800138000");
        tap(dialog.agreeText);
        tap(dialog.captchaEdit.sendCodeTv);
        until(() -> UserCenterStub.lastCaptcha() != null);
        type(dialog.captchaEdit, UserCenterStub.lastCaptcha());
        tap(dialog.loginButton);
        userInfo(login);
        GameAccountBean saved = savedAccounts().get(0);
        assertEquals("100", saved.getType());
        assertEquals(dianchuLogin().uid, saved.getUid());
        // The saved phone number keeps its first three and last four digits: 13800138000 becomes
        // 138****8000.
        assertEquals("138****8000", saved.getPhoneNum());
    }

    @Test
    public void emptyPhoneAndWrongPasswordShowTheirMessages() {
        startGame();
        UserCenterStub.register("player02", "secret02");
        AtomicReference<Object> login = login();
        QuickLoginDialog dialog = top(QuickLoginDialog.class);
        tap(dialog.agreeText);
        // Tapping login with no phone number only shows a toast and sends nothing.
        tap(dialog.loginButton);
        assertEquals("请输入正确的手机号|", lastToast());

        tap(dialog.switchLoginText);
        type(dialog.accountEdit, "player02");
        type(dialog.passwordEdit, "wrong");
        tap(dialog.loginButton);
        until(() -> lastToast().startsWith("请求失败"));
        // The wrong password leaves the dialog open, gives no login result and saves no account.
        assertTrue(lastToast(), lastToast().startsWith("请求失败，请稍后再试|(errorCode:902002-302-"));
        assertTrue(dialog.isShowing());
        assertEquals(null, login.get());
        assertTrue(savedAccounts().isEmpty());
    }
}
