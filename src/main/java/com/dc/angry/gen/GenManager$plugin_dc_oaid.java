/*
 * Contributes a single provider, for DCOAIDService in the dc_oaid core package, and no
 * type-to-string definitions; each call builds a new provider object and a new empty map.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.dc_oaid.core.Provider$com$dc$angry$dc_oaid$core$DCOAIDService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_dc_oaid implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$dc_oaid$core$DCOAIDService(),
        };
    }

}
