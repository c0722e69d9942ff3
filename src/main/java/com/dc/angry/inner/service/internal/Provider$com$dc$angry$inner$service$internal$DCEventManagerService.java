/*
 * Registers DCEventManagerService as IDCEventManagerService with two findings, the monitor and the
 * notify service, and with hooks that forward to its lifecycle methods. Both setters and all three
 * hooks cast to DCEventManagerService, so this provider works only with that class.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers DCEventManagerService for IDCEventManagerService, wires the monitor and the notify
 * service, and forwards the lifecycle callbacks to it.
 */
public class Provider$com$dc$angry$inner$service$internal$DCEventManagerService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(DCEventManagerService::new);
        List findings = new ArrayList<>();
        // Stores the found IDcMonitor in the field dcMonitorService. Renaming that field means
        // changing this setter too.
        findings.add(ServiceFindingMetadata.create("", IDcMonitor.class, "", holder -> target ->
                ((DCEventManagerService) holder).dcMonitorService = target));
        findings.add(ServiceFindingMetadata.create("", INotifyService.class, "", holder -> target ->
                ((DCEventManagerService) holder).mNotifyService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IDCEventManagerService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The load config is read from ds under an empty key as an Object and given to
            // onServiceLoad.
            onLoadAction = (service, ds) -> ((DCEventManagerService) service).onServiceLoad(ds.read("", Object.class));
            onStartAction = service -> ((DCEventManagerService) service).onServiceStart();
            // Unload forwards like start, with no argument.
            onUnloadAction = service -> ((DCEventManagerService) service).onServiceUnload();
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
