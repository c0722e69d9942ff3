/*
 * Registers DianchuThirdSdkService as the IThirdSdkService with extra "dianchu", matching the
 * class's annotation. Each finding entry names a service type and a setter that writes the found
 * instance into the matching package-private field; this is how the five injected fields get their
 * values. The lifecycle actions forward to the service: load reads the "plugin_lp_dianchu" config
 * as a JSONObject and passes it to onServiceLoad, and start and unload call the matching methods.
 */
package com.dc.angry.plugin_lp_dianchu.core;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IProtocolInnerService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lp_dianchu$core$DianchuThirdSdkService implements IGenProvider {


    @Override
    public ServiceProviderMetadata[] init() {


        InstanceProvider<DianchuThirdSdkService> provider = new InstanceProvider<>(DianchuThirdSdkService::new);
        List<ServiceFindingMetadata> findingList = new ArrayList<>();
        // The setter casts the target because the framework passes it untyped, and it can assign
        // the field directly because this class is in the same package.
        findingList.add(ServiceFindingMetadata.create("", IAndroidService.class, "", object -> 
        mAndroidService -> ((DianchuThirdSdkService) object).mAndroidService = mAndroidService));
        findingList.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", object -> 
        mPackageInnerService -> ((DianchuThirdSdkService) object).mPackageInnerService = mPackageInnerService));
        findingList.add(ServiceFindingMetadata.create("", IDeviceInnerService.class, "", object -> 
        mDeviceInnerService -> ((DianchuThirdSdkService) object).mDeviceInnerService = mDeviceInnerService));
        findingList.add(ServiceFindingMetadata.create("", IGatewayService.class, "", object -> 
        mGatewayService -> ((DianchuThirdSdkService) object).mGatewayService = mGatewayService));
        findingList.add(ServiceFindingMetadata.create("", IProtocolInnerService.class, "", object -> 
        protocolService -> ((DianchuThirdSdkService) object).protocolService = protocolService));


        return new ServiceProviderMetadata[]{

                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = IThirdSdkService.class;
                        extra = "dianchu";
                        serviceGetter = provider::getSingleTon;
                        initialType = InitialType.JUST;
                        super.serviceFindings = findingList;
                        // The config stored under "plugin_lp_dianchu" must contain the
                        // login_template object that onServiceLoad reads.
                        super.onLoadAction = (object, manager) -> ((DianchuThirdSdkService) object)
                                .onServiceLoad(manager.read("plugin_lp_dianchu", JSONObject.class));
                        // onServiceStart uses the injected fields directly, so the findings above
                        // must be filled before this action runs.
                        super.onStartAction = object -> ((DianchuThirdSdkService) object).onServiceStart();
                        super.onUnloadAction = object -> ((DianchuThirdSdkService) object).onServiceUnload();
                    }
                }

        };
    }
}
