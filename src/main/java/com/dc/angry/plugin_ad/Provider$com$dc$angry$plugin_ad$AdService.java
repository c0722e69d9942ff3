/*
 * Registers AdService as the IAdService implementation, including how the service is created, what
 * is injected into it and which lifecycle hooks it gets.
 */
package com.dc.angry.plugin_ad;

import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_ad$AdService implements IGenProvider {
  
  @Override
  public ServiceProviderMetadata[] init() {
    // getSingleTon on this provider is used as the service getter, so lookups go through one
    // shared AdService factory.
    InstanceProvider<AdService> instanceProvider = new InstanceProvider<>(AdService::new);
    List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Injects the found IAndroidService into the AdService's mAndroidService field.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", key -> service -> ((AdService)key).mAndroidService = service));
    return new ServiceProviderMetadata[] {  
      new ServiceProviderMetadata() {
        {
          this.path = "";
          this.serviceType = IAdService.class;
          this.extra = "";
          this.serviceGetter = instanceProvider::getSingleTon;
          this.initialType = InitialType.JUST;  
          this.serviceFindings = findings;
          // On load, the "plugin_ad" section of the config is read as AdService.Config and passed
          // to onServiceLoad.
          this.onLoadAction = (key, config) -> ((AdService)key).onServiceLoad(config.read("plugin_ad", AdService.Config.class));
          this.onStartAction = key -> ((AdService)key).onServiceStart();
          this.onUnloadAction = key -> ((AdService)key).onServiceUnload();
        }
      },
    };
  }
}
