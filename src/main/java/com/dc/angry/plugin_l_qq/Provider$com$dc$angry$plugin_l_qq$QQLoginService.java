package com.dc.angry.plugin_l_qq;

import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers QQLoginService as the ILoginService tagged with extra "qq". Five dependencies are
 * wired by finders. Each finder is a curried setter that takes the service instance, then the
 * found service, and stores it in a field of QQLoginService. Unlike the share and social-login
 * providers, its load, start and unload actions are empty, so no configuration is read and no
 * QQLoginService lifecycle method is called from here.
 */
public class Provider$com$dc$angry$plugin_l_qq$QQLoginService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final ServiceProviderMetadata metadata = new ServiceProviderMetadata() {
      private final InstanceProvider<QQLoginService> instanceProvider = new InstanceProvider<>(QQLoginService::new);
      private final List<ServiceFindingMetadata> finders = new ArrayList<>();
      {
        path="";
        serviceType = ILoginService.class;
        extra = "qq";
        serviceGetter = instanceProvider::getSingleTon;
        initialType = InitialType.JUST;
        // Asks for the ISocialLoginService whose extra is "qq", which is the one
        // QQSocialLoginService registers, not just any social login.
        finders.add(ServiceFindingMetadata.create(
            "",
            ISocialLoginService.class,
            "qq",
            bearer -> mQQSocialLoginService -> ((QQLoginService)bearer).mQQSocialLoginService = mQQSocialLoginService));
        finders.add(ServiceFindingMetadata.create(
            "",
            IAndroidService.class,
            "",
            bearer -> mAndroidService -> ((QQLoginService)bearer).mAndroidService = mAndroidService));
        finders.add(ServiceFindingMetadata.create(
            "",
            INotifyService.class,
            "",
            bearer -> mNotifyService -> ((QQLoginService)bearer).mNotifyService = mNotifyService));
        finders.add(ServiceFindingMetadata.create(
            "",
            IUserService.class,
            "",
            bearer -> mUserService -> ((QQLoginService)bearer).mUserService = mUserService));
        // The login helper is looked up under path "helper/login" rather than the empty path used
        // by the other finders.
        finders.add(ServiceFindingMetadata.create(
            "helper/login",
            ILoginHelper.class,
            "",
            bearer -> mLoginHelper -> ((QQLoginService)bearer).mLoginHelper = mLoginHelper));
        serviceFindings = finders;
        // Empty hooks, so loading, starting or unloading this service runs no QQLoginService code.
        onLoadAction = (bearer, manager) -> {};
        onStartAction = bearer -> {};
        onUnloadAction = bearer -> {};
      }
    };
    return new ServiceProviderMetadata[] {
      metadata
    };
  }
}
