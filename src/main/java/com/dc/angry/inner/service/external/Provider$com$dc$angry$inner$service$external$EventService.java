/*
 * init() builds one instance source and an empty findings list. It returns two metadata entries
 * that register the event service under its external and its inner interface. The two entries
 * differ only in serviceType, and both point their getter at the same provider.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one EventService under IEventService and IEventInnerService. It has no lifecycle, so
 * its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$external$EventService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(EventService::new);
        // The empty list is shared by both entries, since the event service needs nothing
        // injected.
        List findings = new ArrayList<>();

        // The external entry. Its path and extra are empty, so it matches by interface type.
        ServiceProviderMetadata sp1 = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IEventService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = (service, ds) -> {};
            onStartAction = service -> {};
            onUnloadAction = service -> {};
        }};
        // The inner entry. Everything but serviceType repeats sp1, so edits to one entry should be
        // mirrored in the other.
        ServiceProviderMetadata sp2 = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IEventInnerService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = (service, ds) -> {};
            onStartAction = service -> {};
            onUnloadAction = service -> {};
        }};
        return new ServiceProviderMetadata[]{sp1, sp2};
    }
}
