/*
 * Registers ZstdCompressHandler as an ICompressHandler under the path "net", with "ZSTD" as the
 * key that sets it apart from the other compress handlers there. The handler instance is reached
 * through the single InstanceProvider created in init(), and its load, start and unload hooks are
 * empty.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$data$compress$ZstdCompressHandler implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {

        InstanceProvider instanceProvider = new InstanceProvider<>(() -> new ZstdCompressHandler());
        List findings = new ArrayList();
        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {
                    {
                        path = "net";
                        serviceType = ICompressHandler.class;
                        // Lookups by path and type alone would match the GZIP and NONE_COMPRESS
                        // handlers too; this key picks this one.
                        extra = "ZSTD";
                        // Returns the singleton held by the provider made in this init() call.
                        serviceGetter = () -> instanceProvider.getSingleTon();
                        initialType = InitialType.JUST;
                        // Empty findings list.
                        serviceFindings = findings;
                        // The handler needs no setup or teardown here.
                        onLoadAction = (o, iConfigManager) -> {};
                        onStartAction = o -> {};
                        onUnloadAction = o -> {};
                    }
                }

        };
    }
}
