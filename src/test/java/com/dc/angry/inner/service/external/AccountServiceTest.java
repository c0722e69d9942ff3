package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.stub.UserCenterStub;
import com.dc.angry.testing.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

/**
 * J13: email register, login, bind and its check, and a token refresh through IAccountService, over the
 * gateway to the stand-in's usercenter-v4.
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
        ILoginService.UserInfo registered = Tasks.await(account.registerAccountFromEmail(
                "player@example.com", UserCenterStub.lastCaptcha(), "j13-secret", "", ""));

        ILoginService.UserInfo login = Tasks.await(account.emailLogin("player@example.com", "j13-secret"));
        assertEquals(registered.getUid(), login.getUid());

        UserCenterStub.readsAs("second@example.com");
        Tasks.await(account.getCaptchaFromEmail("second@example.com", 1));
        Tasks.await(account.accountBindEmail("second@example.com", UserCenterStub.lastCaptcha()));
        assertTrue(Tasks.await(account.checkEmailIsBind("second@example.com")));
        UserCenterStub.readsAs("other@example.com");
        assertFalse(Tasks.await(account.checkEmailIsBind("other@example.com")));
        UserCenterStub.readsAs(null);

        ILoginService.UserInfo refreshed = Tasks.await(account.refreshUserToken());
        assertEquals(login.getUid(), refreshed.getUid());
        assertNotEquals(login.getToken(), refreshed.getToken());
    }
}
