/*
 * Registers WebViewService as the IWebViewService implementation, with an empty path and extra,
 * obtained through instanceProvider's getSingleTon. Its one dependency, IAndroidService, comes
 * from a finder that writes it into the service's mAndroidService field. The load, start and
 * unload hooks forward to the matching WebViewService methods.
 */
package com.dc.angry.plugin_dc_webview.core;

import com.dc.angry.api.service.external.IWebViewService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_dc_webview$core$WebViewService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final ServiceProviderMetadata metadata = new ServiceProviderMetadata() {
      private final InstanceProvider<WebViewService> instanceProvider = new InstanceProvider<>(WebViewService::new);
      private final List<ServiceFindingMetadata> finders = new ArrayList<>();
      {
        path="";
        serviceType = IWebViewService.class;
        extra = "";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        // The curried setter first takes the service instance, then the located IAndroidService,
        // and assigns it directly.
        finders.add(ServiceFindingMetadata.create(
            "",
            IAndroidService.class,
            "",
            bearer -> mAndroidService -> ((WebViewService)bearer).mAndroidService = mAndroidService));
        serviceFindings = finders;
        // Configuration is read under an empty key as a plain Object, not a typed Config class.
        onLoadAction = (bearer, manager) -> ((WebViewService)bearer).onServiceLoad(manager.read("", Object.class));
        onStartAction = bearer -> ((WebViewService)bearer).onServiceStart();
        onUnloadAction = bearer -> ((WebViewService)bearer).onServiceUnload();
      }
    };
    return new ServiceProviderMetadata[] {
      metadata
    };
  }
}
