/*
 * Registers AssetPackServiceImpl as the provider of IAssetPackService by returning one metadata
 * entry. The entry supplies the instance through InstanceProvider's getSingleTon, asks for an
 * IAndroidService to be injected into the instance's mAndroidService field, and maps the load,
 * start and unload hooks onto the implementation's own methods.
 */
package com.dc.angry.assetpack;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$assetpack$AssetPackService implements IGenProvider {

	@Override
	public ServiceProviderMetadata[] init() {
		InstanceProvider<AssetPackServiceImpl> provider = new InstanceProvider<>(AssetPackServiceImpl::new);

		List<ServiceFindingMetadata> findings = new ArrayList<>();
		// Curried setter: given the instance, it returns a consumer that stores the found
		// IAndroidService in mAndroidService.
		findings.add(
			ServiceFindingMetadata.create(
				"",
				IAndroidService.class,
				"",
				ins -> androidService -> ((AssetPackServiceImpl) ins).mAndroidService = androidService
			)
		);

		// The double-brace form is an anonymous subclass whose instance initializer fills the
		// inherited fields.
		return new ServiceProviderMetadata[]{
			new ServiceProviderMetadata() {{
				path = "";
				serviceType = IAssetPackService.class;
				extra = "";
				serviceGetter = () -> provider.getSingleTon();
				initialType = InitialType.JUST;
				serviceFindings = findings;

				// Each hook casts the untyped instance to AssetPackServiceImpl; loading reads the
				// empty key as Void and passes the result to onServiceLoad.
				onLoadAction = (ins, dataManager) -> ((AssetPackServiceImpl) ins).onServiceLoad(dataManager.read("", Void.class));
				onStartAction = ins -> ((AssetPackServiceImpl) ins).onServiceStart();
				onUnloadAction = ins -> ((AssetPackServiceImpl) ins).onServiceUnload();
			}}	
		};
	}
}
