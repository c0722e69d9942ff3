/*
 * Registers UserService as IUserService with no findings and with hooks that forward to its
 * lifecycle methods.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers UserService for IUserService and forwards the lifecycle callbacks to it.
 */
public class Provider$com$dc$angry$inner$service$internal$UserService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Built once per init call and captured by the getter.
        InstanceProvider provider = new InstanceProvider<>(UserService::new);
        // Empty, since UserService depends on no other service.
        List findings = new ArrayList<>();

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IUserService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // UserService ignores this config and restores its three stored users from
            // preferences, so the value read here has no effect on it.
            onLoadAction = (service, ds) -> ((UserService) service).onServiceLoad(ds.read("", Object.class));
            // Start and unload are forwarded, though both are empty in UserService.
            onStartAction = service -> ((UserService) service).onServiceStart();
            onUnloadAction = service -> ((UserService) service).onServiceUnload();
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
