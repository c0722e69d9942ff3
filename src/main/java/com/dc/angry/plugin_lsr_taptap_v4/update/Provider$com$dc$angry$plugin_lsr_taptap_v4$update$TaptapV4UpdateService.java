/*
 * Builds the registry's one ServiceProviderMetadata for the TapTap update service when init is
 * called. The service itself is not created here: the entry only carries a getter, so the registry
 * decides when getSingleTon first runs.
 */
package com.dc.angry.plugin_lsr_taptap_v4.update;

import com.dc.angry.api.service.external.IUpdateService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers TaptapV4UpdateService as IUpdateService under "taptap". Nothing is injected and its
 * load, start and unload hooks do nothing.
 */
public class Provider$com$dc$angry$plugin_lsr_taptap_v4$update$TaptapV4UpdateService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // A constructor reference is passed rather than an instance, so building this metadata
        // creates no TaptapV4UpdateService.
        InstanceProvider<TaptapV4UpdateService> instanceProvider = new InstanceProvider<>(TaptapV4UpdateService::new);
        // Stays empty because TaptapV4UpdateService has no fields for the registry to fill.
        List<ServiceFindingMetadata> findings = new ArrayList<>();
        return new ServiceProviderMetadata[] {
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = IUpdateService.class;
                        // Equals the extra in the @ServiceProvider annotation on
                        // TaptapV4UpdateService.
                        extra = "taptap";
                        serviceGetter = instanceProvider::getSingleTon;
                        initialType = InitialType.JUST;
                        serviceFindings = findings;
                        onLoadAction = (t, manager) -> {};
                        onStartAction = t -> {};
                        onUnloadAction = t -> {};
                    }
                }
        };
    }

}
