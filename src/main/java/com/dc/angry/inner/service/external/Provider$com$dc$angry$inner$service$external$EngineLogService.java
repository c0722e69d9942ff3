/*
 * init() returns one metadata entry that registers the engine log service by interface type alone.
 * Its path and extra are empty and its findings list is empty, because nothing is injected into
 * it.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers EngineLogService for IEngineLogService. It has no lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$external$EngineLogService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(EngineLogService::new);
        // The list is empty but is still handed over as serviceFindings instead of null.
        List findings = new ArrayList<>();

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IEngineLogService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The load hook ignores its data source, so no config section is read for this
            // service.
            onLoadAction = (service, ds) -> {};
            onStartAction = service -> {};
            onUnloadAction = service -> {};
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
