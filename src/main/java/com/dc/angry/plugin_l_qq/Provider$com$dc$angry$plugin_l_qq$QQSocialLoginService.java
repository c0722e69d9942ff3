package com.dc.angry.plugin_l_qq;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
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
 * Registers QQSocialLoginService as the ISocialLoginService with extra "qq", which is the instance
 * the QQ login and share providers ask for by that same extra. Its finders inject IAndroidService,
 * IDeviceInnerService and the ILoginHelper found under path "helper/login", storing each into a
 * field of the service instance. On load it receives a QQSocialLoginService.Config read from the
 * "plugin_l_qq" key, and start and unload forward to the matching methods.
 */
public class Provider$com$dc$angry$plugin_l_qq$QQSocialLoginService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final ServiceProviderMetadata metadata = new ServiceProviderMetadata() {
      private final InstanceProvider<QQSocialLoginService> instanceProvider = new InstanceProvider<>(QQSocialLoginService::new);
      private final List<ServiceFindingMetadata> finders = new ArrayList<>();
      {
        path="";
        serviceType = ISocialLoginService.class;
        // The QQLoginService and QQShareService finders request exactly this extra value when they
        // look up their social login.
        extra = "qq";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        finders.add(ServiceFindingMetadata.create(
            "",
            IAndroidService.class,
            "",
            bearer -> mAndroidService -> ((QQSocialLoginService)bearer).mAndroidService = mAndroidService));
        // Among the QQ providers shown, only this one asks for IDeviceInnerService.
        finders.add(ServiceFindingMetadata.create(
            "",
            IDeviceInnerService.class,
            "",
            bearer -> mDeviceInnerService -> ((QQSocialLoginService)bearer).mDeviceInnerService = mDeviceInnerService));
        finders.add(ServiceFindingMetadata.create(
            "helper/login",
            ILoginHelper.class,
            "",
            bearer -> mLoginHelper -> ((QQSocialLoginService)bearer).mLoginHelper = mLoginHelper));
        serviceFindings = finders;
        // The same "plugin_l_qq" key feeds QQShareService; here it is read as
        // QQSocialLoginService.Config.
        onLoadAction = (bearer, manager) -> ((QQSocialLoginService)bearer).onServiceLoad(manager.read("plugin_l_qq", QQSocialLoginService.Config.class));
        onStartAction = bearer -> ((QQSocialLoginService)bearer).onServiceStart();
        onUnloadAction = bearer -> ((QQSocialLoginService)bearer).onServiceUnload();
      }
    };
    return new ServiceProviderMetadata[] {
      metadata
    };
  }
}
