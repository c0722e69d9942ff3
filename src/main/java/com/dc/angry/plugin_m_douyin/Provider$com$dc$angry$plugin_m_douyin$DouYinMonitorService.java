/*
 * Registers DouYinMonitorService with the service framework as the IDouYinMonitor implementation,
 * describing how to obtain it, which dependency to inject and which lifecycle hooks to call.
 */
package com.dc.angry.plugin_m_douyin;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_m_douyin$DouYinMonitorService implements IGenProvider {

    public Provider$com$dc$angry$plugin_m_douyin$DouYinMonitorService() {
    }

    
    public ServiceProviderMetadata[] init() {
        // The constructor reference is reached only through provider::getSingleTon, set as
        // serviceGetter below.
        final InstanceProvider<Object> provider = new InstanceProvider<>(DouYinMonitorService::new);
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        // The curried lambda takes the service instance, then the found IAndroidService, and
        // stores that service in the public mAndroidService field.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
            o -> mAndroidService -> ((DouYinMonitorService) o).mAndroidService = mAndroidService));
        return new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {
                {
                    path = "";
                    serviceType = com.dc.angry.api.service.external.IDouYinMonitor.class;
                    extra = "";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    // The config is read under an empty key as a plain Object and passed to
                    // onServiceLoad, which does nothing with it.
                    onLoadAction = (o, c) -> ((DouYinMonitorService) o).onServiceLoad(
                        c.read("", Object.class));
                    onStartAction = o -> ((DouYinMonitorService) o).onServiceStart();
                    onUnloadAction = o -> ((DouYinMonitorService) o).onServiceUnload();
        }}};
    }
}
