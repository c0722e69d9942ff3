/*
 * Drives the account flows in two ways: the first test calls IAccountService directly and waits
 * with Tasks.await, the others reach the game's AccountService through EngineExample. With
 * EngineExample, every argument is JSON text and each call waits for onSuccess or onError.
 * Captchas come from UserCenterStub.lastCaptcha right after each getCaptchaFromEmail, and readsAs
 * switches the mail the stub works with, being set back to null at the end of each sequence.
 * registeredThroughTheBridge resets the backend and registers MAIL, so each bridge test starts
 * from one fresh account.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.EngineExample;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.stub.UserCenterStub;
import com.dc.angry.testing.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

/**
 * Email register, login, bind and its check, and a token refresh through IAccountService, over the
 * gateway to the stand-in's usercenter-v4; the email resets, the mail change, the device's mails and the
 * undone deletion as the game calls them through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void emailAccountAndTokenRefresh() throws Throwable {
        IAccountService account = ServiceFinderProxy.findService(IAccountService.class);
        Tasks.await(account.getCaptchaFromEmail("player@example.com", 2));
        // lastCaptcha is read after the captcha request, so it holds the code just sent to this
        // mail.
        ILoginService.UserInfo registered = Tasks.await(account.registerAccountFromEmail(
                "player@example.com", UserCenterStub.lastCaptcha(), "j13-secret", "", ""));

        ILoginService.UserInfo login = Tasks.await(account.emailLogin("player@example.com", "j13-secret"));
        // Logging in with the new password reaches the account that was just registered.
        assertEquals(registered.getUid(), login.getUid());

        UserCenterStub.readsAs("second@example.com");
        Tasks.await(account.getCaptchaFromEmail("second@example.com", 1));
        Tasks.await(account.accountBindEmail("second@example.com", UserCenterStub.lastCaptcha()));
        assertTrue(Tasks.await(account.checkEmailIsBind("second@example.com")));
        UserCenterStub.readsAs("other@example.com");
        // A mail that was never bound reads as not bound.
        assertFalse(Tasks.await(account.checkEmailIsBind("other@example.com")));
        // null ends the override, so the calls that follow are not tied to a fixed mail.
        UserCenterStub.readsAs(null);

        ILoginService.UserInfo refreshed = Tasks.await(account.refreshUserToken());
        assertEquals(login.getUid(), refreshed.getUid());
        // A refresh keeps the user and issues a different token.
        assertNotEquals(login.getToken(), refreshed.getToken());
    }

    /**
     * Quoted because the bridge takes each argument as JSON text.
     */
    private static final String MAIL = "\"reset@example.com\"", NEW_MAIL = "\"moved@example.com\"";

    /** The game's AccountService through the bridge, on a fresh backend, with its email account registered as MAIL. */
    private static long registeredThroughTheBridge(EngineExample engine) throws Throwable {
        // Wiping the backend lets every bridge test register MAIL again without a clash with an
        // earlier test.
        BackendServer.reset();
        Robolectric.buildActivity(AngryActivity.class).setup();
        // The handle is the service object on the engine's side and is the target of every later
        // call.
        long account = EngineExample.handle(engine.call(engine.root(INativePreset.class), "getService", "\"AccountService\""));
        UserCenterStub.readsAs("reset@example.com");
        engine.await("onSuccess", account, "getCaptchaFromEmail", MAIL, "2");
        engine.await("onSuccess", account, "registerAccountFromEmail", MAIL, captcha(), "\"first-pw\"", "\"\"", "\"\"");
        return account;
    }

    private static String captcha() {
        return "\"" + UserCenterStub.lastCaptcha() + "\"";
    }

    /**
     * Through the bridge: resets of the password by email (with and without the token, logged in and out), the change of the
     * bound mail after the old mail's captcha check, and the mails of the device.
     */
    @Test
    public void emailResetChangeAndDeviceListThroughTheBridge() throws Throwable {
        EngineExample engine = new EngineExample();
        long account = registeredThroughTheBridge(engine);
        // A captcha that does not match fails the reset with onError.
        engine.await("onError", account, "resetPasswordByEmail", MAIL, "\"000000x\"", "\"second-pw\"", "0");
        engine.await("onSuccess", account, "getCaptchaFromEmail", MAIL, "2");
        engine.await("onSuccess", account, "resetPasswordByEmail", MAIL, captcha(), "\"second-pw\"", "0");
        engine.await("onSuccess", account, "getCaptchaFromEmail", MAIL, "2");
        engine.await("onSuccess", account, "resetPasswordByEmail", MAIL, captcha(), "\"third-pw\"", "1");
        // After the reset to "third-pw", the earlier password no longer logs in.
        engine.await("onError", account, "emailLogin", MAIL, "\"second-pw\"");
        engine.await("onSuccess", account, "emailLogin", MAIL, "\"third-pw\"");
        // Without the token (flag 1), a reset needs no login: the forgotten password is reset logged out.
        engine.call(account, "deleteToken");
        engine.await("onSuccess", account, "getCaptchaFromEmail", MAIL, "2");
        engine.await("onSuccess", account, "resetPasswordByEmail", MAIL, captcha(), "\"fourth-pw\"", "1");
        engine.await("onSuccess", account, "emailLogin", MAIL, "\"fourth-pw\"");

        // Each mail gets its own captcha; the old mail's captcha is kept before the new mail's is
        // requested, which replaces lastCaptcha.
        engine.await("onSuccess", account, "getCaptchaFromEmail", MAIL, "1");
        String oldCaptcha = captcha();
        UserCenterStub.readsAs("moved@example.com");
        engine.await("onSuccess", account, "getCaptchaFromEmail", NEW_MAIL, "1");
        String newCaptcha = captcha();
        // The new mail's captcha does not pass as the old mail's.
        engine.await("onError", account, "checkOldMailCaptcha", MAIL, newCaptcha);
        engine.await("onSuccess", account, "checkOldMailCaptcha", MAIL, oldCaptcha);
        UserCenterStub.readsAs("reset@example.com");
        engine.await("onSuccess", account, "getCaptchaFromEmail", MAIL, "1");
        UserCenterStub.readsAs("moved@example.com");
        // Arguments are the new mail and its captcha, then the old mail and the fresh captcha
        // requested just above.
        engine.await("onSuccess", account, "changeBindEmail", NEW_MAIL, newCaptcha, MAIL, captcha());
        // Bridge results come back as JSON arrays, so a true result appears as "[true]".
        assertTrue(engine.await("onSuccess", account, "checkEmailIsBind", NEW_MAIL).contains("[true]"));
        assertTrue(engine.await("onSuccess", account, "queryUserInfo").contains("moved@example.com"));
        UserCenterStub.readsAs("reset@example.com");
        assertTrue(engine.await("onSuccess", account, "checkEmailIsBind", MAIL).contains("[false]"));
        UserCenterStub.readsAs(null);

        String device = ServiceFinderProxy.findService(IDeviceService.class).getDcDeviceId();
        // The device's mails come as one list inside the result array; a device with no mails
        // gives "[[]]".
        assertTrue(engine.await("onSuccess", account, "getEmailListByDeviceId", "\"" + device + "\"").contains("[[\"moved@example.com\"]]"));
        assertTrue(engine.await("onSuccess", account, "getEmailListByDeviceId", "\"another-device\"").contains("[[]]"));
    }

    /** Through the bridge: the deletion of the account is undone, and the stand-in holds it for deletion no more. */
    @Test
    public void deletionIsUndoneThroughTheBridge() throws Throwable {
        EngineExample engine = new EngineExample();
        long account = registeredThroughTheBridge(engine);
        engine.await("onSuccess", account, "unregisterAccount");
        // The first stored account that has an "email" key is the one registered above, since the
        // backend was reset; the map is checked again after the revoke, so it has to reflect later
        // changes.
        Map<String, Object> record = UserCenterStub.accounts().values().stream().filter(a -> a.containsKey("email")).findFirst().get();
        // The presence of "cancel_end" is what this test takes as the account being held for
        // deletion.
        assertTrue(record.containsKey("cancel_end"));
        engine.await("onSuccess", account, "revokeUnregisterAccount");
        assertFalse(record.containsKey("cancel_end"));
    }
}
