/*
 * Registers TaptapV4ShareService as the IShareService implementation tagged "taptap". Its one
 * metadata entry gets instances from the InstanceProvider's getSingleTon and carries a single
 * finding that injects IAndroidService; lifecycle actions do nothing.
 */
package com.dc.angry.plugin_lsr_taptap_v4.share;

import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsr_taptap_v4$share$TaptapV4ShareService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        final InstanceProvider<TaptapV4ShareService> instanceProvider = new InstanceProvider<>(TaptapV4ShareService::new);
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        // The finding is curried: given the service instance it returns a setter that stores the
        // resolved IAndroidService in mAndroidService, which share needs to reach the activity.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", obj -> obj2 -> ((TaptapV4ShareService)obj).mAndroidService = obj2));
        return new ServiceProviderMetadata[] {
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = IShareService.class;
                        // Mirrors the extra in the service's @ServiceProvider annotation.
                        extra = "taptap";
                        serviceGetter = instanceProvider::getSingleTon;
                        initialType = InitialType.JUST;
                        serviceFindings = findings;
                        onLoadAction = (t, manager) -> {};
                        onStartAction = t -> {};
                        onUnloadAction = t -> {};
                    }
                }
        };
    }

}
