/*
 * Contributes three QQ providers, for login, social login and share, and no type-to-string
 * definitions. Every call builds fresh provider objects and a fresh empty map, and without a
 * static block this class maps no names in ExternalApiMapper.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_l_qq.Provider$com$dc$angry$plugin_l_qq$QQLoginService;
import com.dc.angry.plugin_l_qq.Provider$com$dc$angry$plugin_l_qq$QQShareService;
import com.dc.angry.plugin_l_qq.Provider$com$dc$angry$plugin_l_qq$QQSocialLoginService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_l_qq implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_l_qq$QQLoginService(),
                new Provider$com$dc$angry$plugin_l_qq$QQSocialLoginService(),
                new Provider$com$dc$angry$plugin_l_qq$QQShareService(),
        };
    }

}
