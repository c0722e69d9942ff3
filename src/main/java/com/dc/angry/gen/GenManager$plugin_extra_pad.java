/*
 * Contributes one asset pack provider and no type-to-string definitions, and on class
 * initialization passes the name AssetPackService with IAssetPackService to ExternalApiMapper.map.
 */
package com.dc.angry.gen;

import com.dc.angry.assetpack.IAssetPackService;
import com.dc.angry.assetpack.Provider$com$dc$angry$assetpack$AssetPackService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_extra_pad implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$assetpack$AssetPackService(),
        };
    }

    static {
        // Runs once, when the class is initialized, not on each method call, so the name is mapped
        // whether or not getServiceProviders is ever called.
        ExternalApiMapper.map("AssetPackService", IAssetPackService.class);
    }
}
