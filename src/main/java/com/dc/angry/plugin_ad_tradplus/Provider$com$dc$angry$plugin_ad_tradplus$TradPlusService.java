/*
 * Registers TradPlusService as the single IAdManagerService entry with extra "tradplus". Each
 * finding maps the instance, passed as the key, to a setter that stores one found service in one
 * of its fields. The load, start and unload hooks cast the key back to TradPlusService and call
 * its lifecycle methods.
 */
package com.dc.angry.plugin_ad_tradplus;

import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.api.service.external.IDCOaidService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Generated registration for TradPlusService: a single service entry exposing it as
 * IAdManagerService with extra "tradplus", with its five service dependencies and lifecycle hooks.
 */
public class Provider$com$dc$angry$plugin_ad_tradplus$TradPlusService implements IGenProvider {

  @Override
  public ServiceProviderMetadata[] init() {
    // Every lookup through getSingleTon gets the one shared TradPlusService made by
    // TradPlusService::new.
    InstanceProvider<TradPlusService> instanceProvider = new InstanceProvider<>(TradPlusService::new);
    List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Each lambda takes the instance and returns a setter for the found service, so the framework,
    // not the constructor, fills these fields.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", key -> service -> ((TradPlusService)key).androidService = service));
    findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", key -> service -> ((TradPlusService)key).deviceService = service));
    findings.add(ServiceFindingMetadata.create("", IDeviceInnerService.class, "", key -> service -> ((TradPlusService)key).deviceInnerService = service));
    // IMsaMdidService goes into the field named oaidService, and IDCOaidService on the next line
    // into dcOaidService.
    findings.add(ServiceFindingMetadata.create("", IMsaMdidService.class, "", key -> service -> ((TradPlusService)key).oaidService = service));
    findings.add(ServiceFindingMetadata.create("", IDCOaidService.class, "", key -> service -> ((TradPlusService)key).dcOaidService = service));
    return new ServiceProviderMetadata[] {
      new ServiceProviderMetadata() {
        {
          this.path = "";
          this.serviceType = IAdManagerService.class;
          this.extra = "tradplus";
          this.serviceGetter = instanceProvider::getSingleTon;
          this.initialType = InitialType.JUST;
          this.serviceFindings = findings;
          // The "plugin_ad_tradplus" config section is read as TradPlusService.Config before onServiceLoad runs.
          this.onLoadAction = (key, config) -> ((TradPlusService)key).onServiceLoad(config.read("plugin_ad_tradplus", TradPlusService.Config.class));
          this.onStartAction = key -> ((TradPlusService)key).onServiceStart();
          this.onUnloadAction = key -> ((TradPlusService)key).onServiceUnload();
        }
      },
    };
  }
}
