/*
 * Registers GameInfoCacheService as IGameInfoCacheService, injects its event service and forwards
 * all three lifecycle hooks to it.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers GameInfoCacheService for IGameInfoCacheService, wires the event service and forwards
 * the lifecycle callbacks to it.
 */
public class Provider$com$dc$angry$inner$service$internal$GameInfoCacheService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Local to init; the getter binds its getSingleTon.
        InstanceProvider provider = new InstanceProvider<>(GameInfoCacheService::new);
        List findings = new ArrayList<>();
        // onServiceStart registers a role listener on mEventInnerService. This field must
        // therefore be set before the start hook runs, or that call throws NullPointerException.
        findings.add(ServiceFindingMetadata.create("", IEventInnerService.class, "", holder -> target ->
                ((GameInfoCacheService) holder).mEventInnerService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IGameInfoCacheService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The config read from ds under an empty key is passed on, although onServiceLoad
            // ignores it.
            onLoadAction = (service, ds) -> ((GameInfoCacheService) service).onServiceLoad(ds.read("", Object.class));
            // Starting is what begins caching: the listener it adds stores each reported role, and
            // getCachedRoleInfo stays null until the first event arrives.
            onStartAction = service -> ((GameInfoCacheService) service).onServiceStart();
            onUnloadAction = service -> ((GameInfoCacheService) service).onServiceUnload();
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
