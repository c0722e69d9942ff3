/*
 * Describes how to build and wire `GatewayServiceImpl` for the service registry. It registers that
 * one implementation under two service types: `IGatewayService` and `IGatewayInnerService`. Both
 * descriptions take their instance from one shared `InstanceProvider` and list the same dependency
 * findings. Each finding names a required service interface and gives a setter that stores the
 * found service into a field of the implementation. Each description also gives the lifecycle
 * hooks. Load passes the `plugin_gateway_tcp` config section, read as `BaseGatewayService.Config`,
 * to `onServiceLoad`. Start and unload call `onServiceStart` and `onServiceUnload`.
 */
package com.dc.angry.gateway;

import com.dc.angry.abstraction.gateway.BaseGatewayService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$gateway$GatewayServiceImpl implements IGenProvider {
	@Override
	public ServiceProviderMetadata[] init() {
		// One provider backs both metadata entries below, so both `serviceGetter` references draw
		// from the same source of `GatewayServiceImpl` instances.
		final InstanceProvider instanceProvider = new InstanceProvider(GatewayServiceImpl::new);
		final List findings = new ArrayList();
		// Each setter is curried: it first takes the service instance `s`, then the found
		// dependency. It casts `s` back to `GatewayServiceImpl` to assign the matching field.
		findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", s -> mPackageInnerService -> ((GatewayServiceImpl) s).mPackageInnerService = mPackageInnerService));
		findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", s -> mDeviceService -> ((GatewayServiceImpl) s).mDeviceService = mDeviceService));
		findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", s -> mAndroidService -> ((GatewayServiceImpl) s).mAndroidService = mAndroidService));
		findings.add(ServiceFindingMetadata.create("", IMigrateDataHelper.class, "", s -> mMigrateDataHelper -> ((GatewayServiceImpl) s).mMigrateDataHelper = mMigrateDataHelper));
		findings.add(ServiceFindingMetadata.create("", IDCEventManagerService.class, "", s -> dcEventManagerService -> ((GatewayServiceImpl) s).dcEventManagerService = dcEventManagerService));
		findings.add(ServiceFindingMetadata.create("", IGameGatewayInnerService.class, "", s -> mGameGatewayInnerService -> ((GatewayServiceImpl) s).mGameGatewayInnerService = mGameGatewayInnerService));
		findings.add(ServiceFindingMetadata.create("", IPushInnerService.class, "", s -> mIPushInnerService -> ((GatewayServiceImpl) s).mIPushInnerService = mIPushInnerService));
		findings.add(ServiceFindingMetadata.create("", INetworkDiagnosisService.class, "", s -> mNetworkDiagnosisService -> ((GatewayServiceImpl) s).mNetworkDiagnosisService = mNetworkDiagnosisService));
		return new ServiceProviderMetadata[] {
				new ServiceProviderMetadata() {{
					path = "";
					serviceType = IGatewayService.class;
					extra = "";
					serviceGetter = instanceProvider::getSingleTon;
					initialType = InitialType.JUST;
					serviceFindings = findings;
					// `g.read` maps the `plugin_gateway_tcp` section to a `Config` object before
					// the service sees it.
					onLoadAction = (s, g) -> ((GatewayServiceImpl) s).onServiceLoad(g.read("plugin_gateway_tcp", BaseGatewayService.Config.class));
					onStartAction = s -> ((GatewayServiceImpl) s).onServiceStart();
					onUnloadAction = s -> ((GatewayServiceImpl) s).onServiceUnload();
				}},
				new ServiceProviderMetadata() {{
					path = "";
					serviceType = IGatewayInnerService.class;
					extra = "";
					serviceGetter = instanceProvider::getSingleTon;
					initialType = InitialType.JUST;
					// The same findings list object is shared, so a change to it affects both
					// registrations.
					serviceFindings = findings;
					onLoadAction = (s, g) -> ((GatewayServiceImpl) s).onServiceLoad(g.read("plugin_gateway_tcp", BaseGatewayService.Config.class));
					onStartAction = s -> ((GatewayServiceImpl) s).onServiceStart();
					onUnloadAction = s -> ((GatewayServiceImpl) s).onServiceUnload();
				}}
		};
	}
}
