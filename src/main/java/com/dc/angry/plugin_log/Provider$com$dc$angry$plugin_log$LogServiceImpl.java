/*
 * Registers one LogServiceImpl under two service types, ILogService and ILogInnerService, by
 * returning two metadata entries from init. Both entries get their instance from the same
 * InstanceProvider's getSingleTon and share one finding list, which injects an IAndroidService
 * into the implementation's androidService field. Each entry wires load, start and unload hooks
 * that cast the service back to LogServiceImpl. The load hook first reads a LogServiceImpl.Config
 * stored under the key plugin_extra_log and passes it to onServiceLoad.
 */
package com.dc.angry.plugin_log;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ILogInnerService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_log$LogServiceImpl implements IGenProvider {

	@Override
    public ServiceProviderMetadata[] init() {
		// Created once per init call and captured by both entries, so both service types are
		// served through this one provider.
		final InstanceProvider<LogServiceImpl> instanceProvider = new InstanceProvider<>(LogServiceImpl::new);

		List<ServiceFindingMetadata> ffs = new ArrayList<>();
		// The curried lambda takes the owning instance first and then the found service, casting
		// the owner to LogServiceImpl before assigning the field.
		ffs.add(ServiceFindingMetadata.create("", IAndroidService.class, "", accessor -> service -> ((LogServiceImpl) accessor).androidService = service));

		return new ServiceProviderMetadata[]{
        new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = ILogService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;

                serviceFindings = ffs;

                onLoadAction = (service, configManager) -> ((LogServiceImpl) service).onServiceLoad(configManager.<LogServiceImpl.Config>read("plugin_extra_log", LogServiceImpl.Config.class));
                onStartAction = service -> ((LogServiceImpl) service).onServiceStart();
                onUnloadAction = service -> ((LogServiceImpl) service).onServiceUnload();
            }
        },
        new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = ILogInnerService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;

                serviceFindings = ffs;

                onLoadAction = (service, configManager) -> ((LogServiceImpl) service).onServiceLoad(configManager.<LogServiceImpl.Config>read("plugin_extra_log", LogServiceImpl.Config.class));
                onStartAction = service -> ((LogServiceImpl) service).onServiceStart();
                onUnloadAction = service -> ((LogServiceImpl) service).onServiceUnload();
            }
        }
		};
    }
}
