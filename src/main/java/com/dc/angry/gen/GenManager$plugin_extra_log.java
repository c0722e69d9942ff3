package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_log.Provider$com$dc$angry$plugin_log$LogServiceImpl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_extra_log implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // One provider, created anew on every call; it registers LogServiceImpl under both log
        // service types. No service keys and no external names.
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_log$LogServiceImpl(),
        };
    }

}
