/*
 * Turns an external service name into its type through ExternalApiMapper and returns what
 * ServiceFinderProxy finds for that type, with or without an extra. A name with no mapped type
 * throws IllegalArgumentException before any lookup.
 */
package com.dc.angry.facade;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.global.ExternalApiMapper;

/**
 * The engine's root object, bound by AngryActivity as the INativePreset.
 */
public class PresetObject implements INativePreset {

    @Override
    public Object getService(String name) {
        return ServiceFinderProxy.findService(type(name));
    }

    @Override
    public Object getService(String name, String extra) {
        return ServiceFinderProxy.findService(type(name), extra);
    }

    private static Class<?> type(String name) {
        Class<?> type = ExternalApiMapper.get(name);
        if (type == null) {
            throw new IllegalArgumentException("no external service named " + name);
        }
        return type;
    }
}
