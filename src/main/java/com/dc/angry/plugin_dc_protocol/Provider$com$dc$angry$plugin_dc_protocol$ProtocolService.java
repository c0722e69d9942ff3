/*
 * Exposes one ProtocolService through two entries, IProtocolService and IProtocolInnerService,
 * which differ only in serviceType. Both carry the same findings: eight injections, each a lambda
 * that takes the instance and returns a setter for one found service. Both also carry the same
 * lifecycle hooks, which cast the instance back to ProtocolService and call its load, start and
 * unload methods.
 */
package com.dc.angry.plugin_dc_protocol;

import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IProtocolInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;
import com.dc.angry.plugin_dc_protocol.bean.ProtocolConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers ProtocolService under IProtocolService and IProtocolInnerService, and lists the fields
 * to inject into it.
 */
public class Provider$com$dc$angry$plugin_dc_protocol$ProtocolService implements IGenProvider {
	@Override
	public ServiceProviderMetadata[] init() {
		// Both entries share this one instance and one findings list.
		final InstanceProvider instanceProvider = new InstanceProvider(ProtocolService::new);
		final List findings = new ArrayList();
		// Here s is the ProtocolService instance, and the inner lambda assigns the service found
		// for IAndroidService to its field; the lines below follow the same pattern.
		findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", s -> mAndroidService -> ((ProtocolService) s).mAndroidService = mAndroidService));
		findings.add(ServiceFindingMetadata.create("", IDeviceInnerService.class, "", s -> mDeviceInnerService -> ((ProtocolService) s).mDeviceInnerService = mDeviceInnerService));
		// IPackageInnerService is listed twice, here for mInnerService and again for
		// mPackageInnerService, so both fields are set from that same service.
		findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", s -> mInnerService -> ((ProtocolService) s).mInnerService = mInnerService));
		findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", s -> mPackageService -> ((ProtocolService) s).mPackageService = mPackageService));
		findings.add(ServiceFindingMetadata.create("", IGatewayService.class, "", s -> mGatewayService -> ((ProtocolService) s).mGatewayService = mGatewayService));
		findings.add(ServiceFindingMetadata.create("", IBigDataMonitorService.class, "", s -> mBigDataMonitorService -> ((ProtocolService) s).mBigDataMonitorService = mBigDataMonitorService));
		findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", s -> mPackageInnerService -> ((ProtocolService) s).mPackageInnerService = mPackageInnerService));
		findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", s -> mDeviceService -> ((ProtocolService) s).mDeviceService = mDeviceService));
		return new ServiceProviderMetadata[] {
				new ServiceProviderMetadata() {{
					path = "";
					serviceType = IProtocolService.class;
					extra = "";
					// Both entries use getSingleTon on the one provider, so a lookup by
					// IProtocolService and a lookup by IProtocolInnerService reach the same
					// object, and state set through either one is seen through the other.
					serviceGetter = instanceProvider::getSingleTon;
					initialType = InitialType.JUST;
					serviceFindings = findings;
					// Loads the "plugin_dc_protocol" section as ProtocolConfig; the same key as the
					// IProtocolInnerService entry below.
					onLoadAction = (s, g) -> ((ProtocolService) s).onServiceLoad(g.read("plugin_dc_protocol", ProtocolConfig.class));
					onStartAction = s -> ((ProtocolService) s).onServiceStart();
					onUnloadAction = s -> ((ProtocolService) s).onServiceUnload();
				}},
				new ServiceProviderMetadata() {{
					path = "";
					// Apart from this serviceType, the inner entry repeats the public entry field
					// for field, including the shared findings list and the same three hooks.
					serviceType = IProtocolInnerService.class;
					extra = "";
					serviceGetter = instanceProvider::getSingleTon;
					initialType = InitialType.JUST;
					serviceFindings = findings;
					onLoadAction = (s, g) -> ((ProtocolService) s).onServiceLoad(g.read("plugin_dc_protocol", ProtocolConfig.class));
					onStartAction = s -> ((ProtocolService) s).onServiceStart();
					onUnloadAction = s -> ((ProtocolService) s).onServiceUnload();
				}}
		};
	}
}
