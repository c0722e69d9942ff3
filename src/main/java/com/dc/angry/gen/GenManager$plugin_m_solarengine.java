/*
 * Contributes a single SolarEngine monitor provider, SolarEngineMonitorServiceImpl, with no
 * type-to-string definitions and no static name mapping; each call returns a new one-element array
 * holding a new provider object.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_m_solarengine.Provider$com$dc$angry$plugin_m_solarengine$SolarEngineMonitorServiceImpl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_m_solarengine implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_m_solarengine$SolarEngineMonitorServiceImpl(),
        };
    }

}
