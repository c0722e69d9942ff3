/*
 * Registers DCOAIDService as the IDCOaidService implementation. It creates one InstanceProvider
 * for the service and declares three dependencies: Android, big data monitor and MSA library
 * services. Each dependency's setter writes straight into the matching package-visible field of
 * the service. The load, start and unload actions are forwarded to the service's lifecycle
 * methods.
 */
package com.dc.angry.dc_oaid.core;

import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDCOaidService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IMsaMdidInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Provider$com$dc$angry$dc_oaid$core$DCOAIDService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // serviceGetter below returns this provider's singleton, so every lookup shares one service
    // instance.
    final InstanceProvider<DCOAIDService> provider = new InstanceProvider<DCOAIDService>(
        DCOAIDService::new);
    List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Each finding is a curried setter: given the service instance, it returns a consumer that
    // stores the found dependency in the matching field.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", cp -> mAndroidService -> {
      ((DCOAIDService) cp).mAndroidService = mAndroidService;
    }));
    findings.add(ServiceFindingMetadata.create("", IBigDataMonitorService.class, "", cp -> mBigDataMonitorService -> {
      ((DCOAIDService) cp).mBigDataMonitorService = mBigDataMonitorService;
    }));
    findings.add(ServiceFindingMetadata.create("", IMsaMdidInnerService.class, "", cp -> mIMsaMdidInnerService -> {
      ((DCOAIDService) cp).mIMsaMdidInnerService = mIMsaMdidInnerService;
    }));
    return new ServiceProviderMetadata[]{
        new ServiceProviderMetadata() {{
          this.path = "";
          this.serviceType = IDCOaidService.class;
          this.extra = "";
          Objects.requireNonNull(provider);
          this.serviceGetter = () -> provider.getSingleTon();
          this.initialType = InitialType.JUST;
          this.serviceFindings = findings;
          this.onLoadAction = (cp, cm) -> {
            ((DCOAIDService) cp).onServiceLoad(cm.read("", Object.class));
          };
          // Start and unload forward directly to the service's empty lifecycle methods.
          this.onStartAction = cp -> ((DCOAIDService) cp).onServiceStart();
          this.onUnloadAction = cp -> ((DCOAIDService) cp).onServiceUnload();
        }}
    };
  }
}
