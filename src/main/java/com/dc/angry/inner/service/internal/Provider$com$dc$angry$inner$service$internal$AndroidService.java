/*
 * Registers AndroidService as IAndroidService with no findings and with hooks that forward to its
 * own lifecycle methods.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers AndroidService for IAndroidService and forwards the lifecycle callbacks to it.
 */
public class Provider$com$dc$angry$inner$service$internal$AndroidService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(AndroidService::new);
        // Empty, because AndroidService gets no other services injected.
        List findings = new ArrayList<>();

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IAndroidService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The config read from ds under an empty key as an Object is handed to onServiceLoad.
            // The cast means this hook accepts only AndroidService instances.
            onLoadAction = (service, ds) -> ((AndroidService) service).onServiceLoad(ds.read("", Object.class));
            // Start and unload take no arguments and simply call through.
            onStartAction = service -> ((AndroidService) service).onServiceStart();
            onUnloadAction = service -> ((AndroidService) service).onServiceUnload();
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
