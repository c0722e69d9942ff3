/*
 * Generated registration for AlipayPayService: one IPayService entry and one ISocialPayService
 * entry, both with extra "alipay", backed by a single singleton provider and with no dependency
 * findings.
 */
package com.dc.angry.plugin_p_alipay;

import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_p_alipay$AlipayPayService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        final InstanceProvider<AlipayPayService> provider = new InstanceProvider<>(AlipayPayService::new);

        // Left empty because AlipayPayService has no injected service fields.
        List<ServiceFindingMetadata> findings = new ArrayList<>();

        return new ServiceProviderMetadata[]{
            new ServiceProviderMetadata() {{
                path = "";
                serviceType = IPayService.class;
                extra = "alipay";
                serviceGetter = provider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // Parses the "plugin_p_alipay" section of the configuration into
                // AlipayPayService.Config, which onServiceLoad then stores.
                onLoadAction = (service, config) -> ((AlipayPayService) service).onServiceLoad(config.read("plugin_p_alipay", AlipayPayService.Config.class));
                onStartAction = (service) -> ((AlipayPayService) service).onServiceStart();
                onUnloadAction = (service) -> ((AlipayPayService) service).onServiceUnload();
            }},
            new ServiceProviderMetadata() {{
                path = "";
                serviceType = ISocialPayService.class;
                extra = "alipay";
                serviceGetter = provider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (service, config) -> ((AlipayPayService) service).onServiceLoad(config.read("plugin_p_alipay", AlipayPayService.Config.class));
                onStartAction = (service) -> ((AlipayPayService) service).onServiceStart();
                onUnloadAction = (service) -> ((AlipayPayService) service).onServiceUnload();
            }}
        };
    }
}
