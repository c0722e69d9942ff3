/*
 * Contributes four providers from three packages of the dianchu plugin: two from core
 * (ChannelService and DianchuThirdSdkService), one from login and one from pay. It adds no
 * type-to-string definitions and maps no names.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_lp_dianchu.core.Provider$com$dc$angry$plugin_lp_dianchu$core$ChannelService;
import com.dc.angry.plugin_lp_dianchu.core.Provider$com$dc$angry$plugin_lp_dianchu$core$DianchuThirdSdkService;
import com.dc.angry.plugin_lp_dianchu.login.Provider$com$dc$angry$plugin_lp_dianchu$login$DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.pay.Provider$com$dc$angry$plugin_lp_dianchu$pay$DianchuPayService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_lp_dianchu implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // A new array and new provider objects are built on every call; the core providers come
        // first, then login, then pay.
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_lp_dianchu$core$ChannelService(),
                new Provider$com$dc$angry$plugin_lp_dianchu$core$DianchuThirdSdkService(),
                new Provider$com$dc$angry$plugin_lp_dianchu$login$DianchuLoginService(),
                new Provider$com$dc$angry$plugin_lp_dianchu$pay$DianchuPayService(),
        };
    }

}
