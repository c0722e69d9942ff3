/*
 * Contributes a single DouYin monitor provider and an empty, freshly allocated define map; with no
 * static block it maps no names, and each call to getServiceProviders makes a new provider object.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_m_douyin.Provider$com$dc$angry$plugin_m_douyin$DouYinMonitorService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_m_douyin implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_m_douyin$DouYinMonitorService(),
        };
    }

}
