/*
 * Checks that a remote config with its switch enabled turns network protection on and exposes its
 * sign list. The stub backend starts once for the class, and the config is set before the activity
 * starts. Both the protection flag and the served config are reset in finally, because both
 * outlive the test.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.abstraction.compat.RemoteCompatUtil;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IDCRemoteService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.testing.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Once the user has agreed (the game activity's start) and the gateway connects, the remote
 * config is fetched through it and its switch turns network protection on.
 */
@RunWith(RobolectricTestRunner.class)
public class DCRemoteServiceTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void remoteConfigTurnsNetworkProtectionOn() throws Throwable {
        // The enbenc switch and the signs list that the backend will serve.
        BackendServer.setRemoteConfigs("{\"enbenc\":true,\"signs\":[\"sign-a\"]}");
        try {
            Robolectric.buildActivity(AngryActivity.class).setup();
            Tasks.await(ServiceFinderProxy.findService(IGatewayInnerService.class).checkGatewayConnection());
            // Protection turns on asynchronously after the config arrives, so the test polls for
            // it.
            Tasks.until(RemoteCompatUtil::mustProtectNetwork);
            assertEquals(List.of("sign-a"), Tasks.await(ServiceFinderProxy.findService(IDCRemoteService.class).getSigns()));
        } finally {
            RemoteCompatUtil.setProtectNetwork(false);
            BackendServer.setRemoteConfigs("{}");
        }
    }
}
