/*
 * Verifies the Douyin monitor against GBCommonSDK, whose data-link service logs each report as a
 * "method:args" string in a shared list. The test notes the list size before starting the game,
 * dispatches the protocol agreement and makes one pay. It then expects exactly the game-active
 * entry and the pay entry after that point. It also checks that the SDK was created with the app's
 * Application and the "official" package channel, and that PluginHostExample.load returns the
 * class for a known name and null for an unknown one.
 */
package com.dc.angry.plugin_m_douyin;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.main.plugin.PluginHostExample;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDouYinMonitor;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.app.AngryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Douyin monitor reports game active once and a pay; the ByteDance plugin host loads a
 * class.
 */
@RunWith(RobolectricTestRunner.class)
public class DouYinMonitorTest {

    @Test
    public void reportsGameActiveOnceAndAPay() {
        List<String> reports = ((GBCommonSDK.DataLink) GBCommonSDK.getService(IDataLinkService.class)).reports;
        // The list may already hold entries from other tests, so only the slice after before is
        // compared.
        int before = reports.size();
        Robolectric.buildActivity(AngryActivity.class).setup();
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.getLifeCycleDispatcher().getOnAgreeProtocol().dispatch(false);

        IDouYinMonitor douyin = ServiceFinderProxy.findService(IDouYinMonitor.class);
        assertTrue(douyin.onPay("o-1", "g-60", "60 gems", 600, "CNY", "gems", "wechat"));
        // Pay arguments are joined by commas in call order, with the amount as given (600).
        assertEquals(Arrays.asList("onGameActive:", "onPay:o-1,g-60,60 gems,600,CNY,gems,wechat"),
                reports.subList(before, reports.size()));
        assertSame(android.getApplication(), GBCommonSDK.createdWith);
        assertEquals("official", GBCommonSDK.initConfig.packageChannel);

        assertSame(DouYinMonitorService.class, new PluginHostExample().load(DouYinMonitorService.class.getName()));
        assertNull(new PluginHostExample().load("com.dc.angry.plugin_m_douyin.NoSuchClass"));
    }
}
