/*
 * Registers DianchuPayService with the service framework as the IPayService under the extra key
 * "dianchu". init() returns one metadata entry whose getter hands out a single shared instance,
 * built by the no-argument constructor. Its load, start and unload hooks do nothing.
 */
package com.dc.angry.plugin_lp_dianchu.pay;

import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lp_dianchu$pay$DianchuPayService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Created once per init() call and captured by serviceGetter below, so every lookup through
    // this entry goes to the same provider.
    final InstanceProvider<DianchuPayService> instanceProvider = new InstanceProvider<DianchuPayService>(DianchuPayService::new);
    final List serviceFindings = new ArrayList<>();
    return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
          {
            path = "";
            serviceType = IPayService.class;
            extra = "dianchu";
            serviceGetter = instanceProvider::getSingleTon;
            initialType = InitialType.JUST;
            this.serviceFindings = serviceFindings;
            onLoadAction = (meta, manager) -> {
            
            };
            onStartAction = (meta) -> {
            
            };
            onUnloadAction = (meta) -> {
            
            };
          }
    }};
  }
}
