/*
 * Registers SolarEngineMonitorServiceImpl under two interfaces, ISolarEngineMonitorService and
 * ISolarEngineMonitorInnerService, with otherwise identical settings. Both entries share one
 * InstanceProvider, one findings list and the same load, start and unload actions, so either
 * interface is served by the same provider::getSingleTon. The findings inject IAndroidService,
 * IDeviceService and IPackageService into the implementation's package-private fields. The load
 * action hands it the config section named plugin_m_solarengine.
 */
package com.dc.angry.plugin_m_solarengine;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.ISolarEngineMonitorService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_m_solarengine$SolarEngineMonitorServiceImpl implements IGenProvider {

    public Provider$com$dc$angry$plugin_m_solarengine$SolarEngineMonitorServiceImpl() {
    }

    
    public ServiceProviderMetadata[] init() {
        final InstanceProvider<Object> provider = new InstanceProvider<>(SolarEngineMonitorServiceImpl::new);
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Each finding is curried: given the service instance, it returns a setter that writes the
        // found dependency into the matching field. All three must be in place before start, since
        // onServiceStart and the tracking methods use them.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
            o -> mAndroidService -> ((SolarEngineMonitorServiceImpl) o).mAndroidService = mAndroidService));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "",
            o -> mDeviceService -> ((SolarEngineMonitorServiceImpl) o).mDeviceService = mDeviceService));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "",
            o -> mPackageService -> ((SolarEngineMonitorServiceImpl) o).mPackageService = mPackageService));
        return new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {
                {
                    path = "";
                    serviceType = com.dc.angry.api.service.external.ISolarEngineMonitorService.class;
                    extra = "";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    // Config is read from the section keyed "plugin_m_solarengine" as
                    // ISolarEngineMonitorService.Config; onServiceLoad only stores it for later
                    // use by start and getChannelId.
                    onLoadAction = (o, c) -> ((SolarEngineMonitorServiceImpl) o).onServiceLoad(
                        c.read("plugin_m_solarengine", ISolarEngineMonitorService.Config.class));
                    onStartAction = o -> ((SolarEngineMonitorServiceImpl) o).onServiceStart();
                    onUnloadAction = o -> ((SolarEngineMonitorServiceImpl) o).onServiceUnload();
                }},
            new ServiceProviderMetadata() {
                {
                    // This second entry repeats the first except for serviceType, so the inner
                    // interface resolves through the same provider, findings and hooks.
                    path = "";
                    serviceType = com.dc.angry.api.service.internal.ISolarEngineMonitorInnerService.class;
                    extra = "";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = (o, c) -> ((SolarEngineMonitorServiceImpl) o).onServiceLoad(
                        c.read("plugin_m_solarengine", ISolarEngineMonitorService.Config.class));
                    onStartAction = o -> ((SolarEngineMonitorServiceImpl) o).onServiceStart();
                    onUnloadAction = o -> ((SolarEngineMonitorServiceImpl) o).onServiceUnload();
        }}};
    }
}
