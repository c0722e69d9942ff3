package com.dc.angry.plugin_l_qq;

import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers QQShareService as the IShareService with extra "qq". It pulls in the "qq"
 * ISocialLoginService and IAndroidService through finders that assign fields on the service
 * instance. Its load hook reads a QQShareService.Config stored under the "plugin_l_qq" key and
 * passes it to onServiceLoad, while start and unload forward straight to the service.
 */
public class Provider$com$dc$angry$plugin_l_qq$QQShareService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final ServiceProviderMetadata metadata = new ServiceProviderMetadata() {
      private final InstanceProvider<QQShareService> instanceProvider = new InstanceProvider<>(QQShareService::new);
      private final List<ServiceFindingMetadata> finders = new ArrayList<>();
      {
        path="";
        serviceType = IShareService.class;
        extra = "qq";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        // Depends on the QQ social login that QQSocialLoginService registers, matched by the extra
        // "qq".
        finders.add(ServiceFindingMetadata.create(
            "",
            ISocialLoginService.class,
            "qq",
            bearer -> mQQSocialLoginService -> ((QQShareService)bearer).mQQSocialLoginService = mQQSocialLoginService));
        finders.add(ServiceFindingMetadata.create(
            "",
            IAndroidService.class,
            "",
            bearer -> mAndroidService -> ((QQShareService)bearer).mAndroidService = mAndroidService));
        serviceFindings = finders;
        // Uses the same "plugin_l_qq" config key as QQSocialLoginService, with each provider
        // reading it as its own Config class.
        onLoadAction = (bearer, manager) -> ((QQShareService)bearer).onServiceLoad(manager.read("plugin_l_qq", QQShareService.Config.class));
        onStartAction = bearer -> ((QQShareService)bearer).onServiceStart();
        onUnloadAction = bearer -> ((QQShareService)bearer).onServiceUnload();
      }
    };
    return new ServiceProviderMetadata[] {
      metadata
    };
  }
}
