/*
 * Reports, through IGenManager, the AlipayPayService provider of its module with no named service
 * definitions.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_p_alipay.Provider$com$dc$angry$plugin_p_alipay$AlipayPayService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_p_alipay implements IGenManager {
    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // Returns a one-element array holding a provider created on this call.
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_p_alipay$AlipayPayService(),
        };
    }
}
