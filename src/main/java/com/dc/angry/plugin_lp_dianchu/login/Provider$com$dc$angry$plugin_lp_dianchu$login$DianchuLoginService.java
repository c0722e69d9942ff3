/*
 * Registers DianchuLoginService with the service framework as a single instance behind
 * ILoginService with extra "dianchu". Four ServiceFindingMetadata entries each pair a service
 * type, and an optional path, with a function that takes the login service and returns a setter
 * for one of its fields. The metadata also routes the framework's load, start and unload actions
 * to the service's lifecycle methods, passing a config value read at path "" to onServiceLoad.
 */
package com.dc.angry.plugin_lp_dianchu.login;

import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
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

public class Provider$com$dc$angry$plugin_lp_dianchu$login$DianchuLoginService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {

    // One InstanceProvider backs serviceGetter, so every lookup through getSingleTon returns the
    // same DianchuLoginService.
    final InstanceProvider<DianchuLoginService> instanceProvider = new InstanceProvider<DianchuLoginService>(DianchuLoginService::new);
    final List<ServiceFindingMetadata> metadataList = new ArrayList<>();
    // Each cast relies on the framework passing in the instance that serviceGetter produced.
    metadataList.add(ServiceFindingMetadata.create(
        "",
        IAndroidService.class,
        "",
        o -> {
          DianchuLoginService loginService = (DianchuLoginService) o;
          return mAndroidService -> loginService.mAndroidService = mAndroidService;
        }
    ));
    metadataList.add(ServiceFindingMetadata.create(
        "",
        INotifyService.class,
        "",
        o -> {
          DianchuLoginService loginService = (DianchuLoginService) o;
          return mNotifyService -> loginService.mNotifyService = mNotifyService;
        }
    ));
    metadataList.add(ServiceFindingMetadata.create(
        "",
        IUserService.class,
        "",
        o -> {
          DianchuLoginService loginService = (DianchuLoginService) o;
          return mUserService -> loginService.mUserService = mUserService;
        }
    ));
    // This is the only dependency looked up by a path, "helper/login".
    metadataList.add(ServiceFindingMetadata.create(
        "helper/login",
        ILoginHelper.class,
        "",
        o -> {
          DianchuLoginService loginService = (DianchuLoginService) o;
          return mLoginHelper -> loginService.mLoginHelper = mLoginHelper;
        }
    ));

    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.path = "";
            this.serviceType = ILoginService.class;
            this.extra = "dianchu";
            this.serviceGetter = instanceProvider::getSingleTon;
            this.initialType = InitialType.JUST;
            this.serviceFindings = metadataList;

            this.onLoadAction = (o, cfg) -> {
              DianchuLoginService mDianchuLoginService = (DianchuLoginService) o;
              // The config value at path "" is read as a plain Object. onServiceLoad does not use
              // it.
              Object param = cfg.read("", Object.class);
              mDianchuLoginService.onServiceLoad(param);
            };

            // onServiceStart subscribes to mAndroidService's lifecycle, so the IAndroidService
            // injection above must already have happened.
            this.onStartAction = o -> {
              DianchuLoginService mDianchuLoginService = (DianchuLoginService) o;
              mDianchuLoginService.onServiceStart();
            };

            this.onUnloadAction = o -> {
              DianchuLoginService mDianchuLoginService = (DianchuLoginService) o;
              mDianchuLoginService.onServiceUnload();
            };

          }
        }
    };
  }
}
