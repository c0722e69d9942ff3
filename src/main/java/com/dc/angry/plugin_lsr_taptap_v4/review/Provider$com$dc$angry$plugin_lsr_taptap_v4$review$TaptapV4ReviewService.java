/*
 * Registers TaptapV4ReviewService with the service framework as the IReviewService implementation.
 * init returns one metadata entry whose getter is the InstanceProvider's getSingleTon, with empty
 * path and extra, an empty findings list and lifecycle actions that do nothing.
 */
package com.dc.angry.plugin_lsr_taptap_v4.review;

import com.dc.angry.api.service.external.IReviewService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsr_taptap_v4$review$TaptapV4ReviewService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider<TaptapV4ReviewService> instanceProvider = new InstanceProvider<>(TaptapV4ReviewService::new);
        List<ServiceFindingMetadata> findings = new ArrayList<>();
        return new ServiceProviderMetadata[] {
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = IReviewService.class;
                        extra = "";
                        serviceGetter = instanceProvider::getSingleTon;
                        initialType = InitialType.JUST;
                        // The findings list stays empty, so nothing is injected into the review
                        // service, unlike the share provider's IAndroidService finding.
                        serviceFindings = findings;
                        onLoadAction = (t, manager) -> {};
                        onStartAction = t -> {};
                        onUnloadAction = t -> {};
                    }
                }
        };
    }

}
