/*
 * Checks the SolarEngine wiring through fields that SolarEngineManager.getInstance() exposes:
 * preInitAppKey, initAppKey, channel, initConfig and the list of tracked events. Pre-init has
 * already run before the test body starts, and clearing initAppKey before dispatching the
 * agreement shows that init follows the agreement. Events are sliced from the list size noted
 * before the calls, or the last element is read after each call, so events from setup or from
 * other tests do not count.
 */
package com.dc.angry.plugin_m_solarengine;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISolarEngineMonitorService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.app.AngryActivity;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.infos.SEBaseEventModel;
import com.reyun.solar.engine.infos.SECustomEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SolarEngine is set up with the config's app key (pre-init at start, init on agreement) and
 * tracks a login, a register and a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class SolarEngineMonitorTest {

    private static final String APP_KEY = "se_app_key_demo";

    @Test
    public void initialisedOnAgreementAndTracking() throws Exception {
        SolarEngineManager se = SolarEngineManager.getInstance();
        // Clearing it first means the later assertion proves this dispatch set the key, not an
        // earlier one.
        se.initAppKey = null;
        // No activity has been built yet in this test, so pre-init has already happened at
        // application start.
        assertEquals(APP_KEY, se.preInitAppKey);
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        android.getLifeCycleDispatcher().getOnAgreeProtocol().dispatch(false);
        assertEquals(APP_KEY, se.initAppKey);
        Robolectric.buildActivity(AngryActivity.class).setup();
        assertEquals("official", se.channel);
        assertTrue(se.initConfig.debugModel);

        ISolarEngineMonitorService solar = ServiceFinderProxy.findService(ISolarEngineMonitorService.class);
        int before = se.tracked.size();
        // The property map {level: 3} ends up as JSON customProperties on the login event.
        solar.trackAppLogin("u-1", "dc", Collections.singletonMap("level", 3));
        // Register takes null properties.
        solar.trackAppRegister("u-1", "dc", null);
        ISolarEngineMonitorService.SolarEnginePurchaseInfo purchase = new ISolarEngineMonitorService.SolarEnginePurchaseInfo();
        purchase.orderId = "o-1";
        purchase.productId = "gems60";
        purchase.payAmount = 6.0;
        purchase.currencyType = "CNY";
        purchase.payStatus = 1;
        solar.trackPurchase(purchase, null);

        List<SEBaseEventModel> tracked = se.tracked.subList(before, se.tracked.size());
        // The three calls give exactly three events, in call order: login, register, purchase.
        assertEquals(3, tracked.size());
        SELoginEventModel login = (SELoginEventModel) tracked.get(0);
        assertEquals("u-1", login.accountId);
        assertEquals(3, login.customProperties.getInt("level"));
        assertEquals("u-1", ((SERegisterEventModel) tracked.get(1)).accountId);
        SEPurchaseEventModel paid = (SEPurchaseEventModel) tracked.get(2);
        assertEquals("o-1", paid.orderId);
        // A delta of 0 requires exactly 6.0.
        assertEquals(6.0, paid.payAmount, 0);
        assertEquals("CNY", paid.currencyType);
    }

    @Test
    public void customEventCarriesPayKeysOnlyWithACurrency() throws Exception {
        Robolectric.buildActivity(AngryActivity.class).setup();
        ISolarEngineMonitorService solar = ServiceFinderProxy.findService(ISolarEngineMonitorService.class);
        List<SEBaseEventModel> tracked = SolarEngineManager.getInstance().tracked;
        ISolarEngineMonitorService.PreEventData pay = new ISolarEngineMonitorService.PreEventData();
        // With both an amount and a currency set, both keys appear in the properties, e.g.
        // _pay_amount 6.0 and _currency_type "CNY".
        pay._pay_amount = 6.0;
        pay._currency_type = "CNY";
        solar.trackCustomEvent("buy", pay, null);
        SECustomEventModel withCurrency = (SECustomEventModel) tracked.get(tracked.size() - 1);
        assertEquals(6.0, withCurrency.properties.getDouble("_pay_amount"), 0);
        assertEquals("CNY", withCurrency.properties.getString("_currency_type"));

        // Default PreEventData has no currency, so no keys are added at all. length is 0, and opt
        // gives null for the missing _pay_amount.
        solar.trackCustomEvent("open", new ISolarEngineMonitorService.PreEventData(), null);
        SECustomEventModel without = (SECustomEventModel) tracked.get(tracked.size() - 1);
        assertEquals("open", without.eventName);
        assertEquals(0, without.properties.length());
        assertNull(without.properties.opt("_pay_amount"));
    }
}
