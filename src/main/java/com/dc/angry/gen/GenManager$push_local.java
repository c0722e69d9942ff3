/*
 * Reports, through IGenManager, the LocalPushService provider of its module and an empty
 * definition map.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.push_local.Provider$com$dc$angry$push_local$LocalPushService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$push_local implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // A new provider in a new array on each call.
        return new IGenProvider[]{
                new Provider$com$dc$angry$push_local$LocalPushService(),
        };
    }

}
