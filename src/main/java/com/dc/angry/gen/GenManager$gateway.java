/*
 * Reports the gateway module's generated services through IGenManager: no named service
 * definitions and one provider.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.gateway.Provider$com$dc$angry$gateway$GatewayServiceImpl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$gateway implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        // A fresh empty map on each call, so nothing a caller puts into it is kept.
        return new HashMap<>();
    }

    /**
     * Builds a new array and provider on every call.
     */
    @Override
    public IGenProvider[] getServiceProviders() {
        // The gateway provider registers GatewayServiceImpl as IGatewayService and
        // IGatewayInnerService.
        return new IGenProvider[]{
                new Provider$com$dc$angry$gateway$GatewayServiceImpl(),
        };
    }

}
