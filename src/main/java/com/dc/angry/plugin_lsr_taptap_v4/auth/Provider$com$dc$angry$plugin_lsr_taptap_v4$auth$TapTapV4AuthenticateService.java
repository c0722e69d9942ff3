/*
 * Exposes one TapTapV4AuthenticateService object under two contracts, the external
 * IAuthenticateService and the internal IAuthenticateInnerService, both keyed "taptap". The two
 * entries share the same provider and the same findings list. Whichever contract a caller
 * resolves, it gets the object that provider.getSingleTon returns, with the same injected login
 * helper. The lifecycle hooks are empty.
 */
package com.dc.angry.plugin_lsr_taptap_v4.auth;

import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAuthenticateInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsr_taptap_v4$auth$TapTapV4AuthenticateService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // Both serviceGetter lambdas call this provider. This is why the two entries lead back to
        // whatever single object getSingleTon hands out.
        InstanceProvider provider = new InstanceProvider(TapTapV4AuthenticateService::new);
        // Both entries share this list; the login helper uploads what authenticate verified.
        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Unlike the other lookups in these providers, this one uses the path "helper/login", so
        // the helper is found by path rather than by an extra key.
        findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "",
                owner -> mLoginHelper -> ((TapTapV4AuthenticateService) owner).mLoginHelper = mLoginHelper));


        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = IAuthenticateService.class;
                    extra = "taptap";
                    serviceGetter = () -> provider.getSingleTon();
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = (s, c) -> {
                    };
                    onStartAction = (o) -> {
                    };
                    onUnloadAction = (s) -> {
                    };
                }},
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = IAuthenticateInnerService.class;
                    extra = "taptap";
                    serviceGetter = () -> provider.getSingleTon();
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = (s, c) -> {
                    };
                    onStartAction = (o) -> {
                    };
                    onUnloadAction = (s) -> {
                    };
                }}

        };
    }
}
