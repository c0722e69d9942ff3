/*
 * Registers TaptapV4ChannelLoginService as the ILoginService keyed "taptap" and lists six
 * dependencies to inject into it. These are the "taptap" social login and authenticate services,
 * the unkeyed Android, notify and user services, and the login helper found at path
 * "helper/login". The service reads several of these fields from compliance callbacks, so they are
 * expected to be filled before the callback is registered. The lifecycle hooks are empty.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsr_taptap_v4$login$TaptapV4ChannelLoginService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider(TaptapV4ChannelLoginService::new);
        List<ServiceFindingMetadata> findings = new ArrayList<>();

        // The social and authenticate lookups use the "taptap" key, so they bind to TapTap's own
        // implementations rather than to a default one.
        findings.add(ServiceFindingMetadata.create("", ISocialLoginService.class, "taptap",
                owner -> mTaptapV4lSocialLoginService -> ((TaptapV4ChannelLoginService) owner).mTaptapV4lSocialLoginService = mTaptapV4lSocialLoginService));

        findings.add(ServiceFindingMetadata.create("", IAuthenticateService.class, "taptap",
                owner -> mAuthenticateService -> ((TaptapV4ChannelLoginService) owner).mAuthenticateService = mAuthenticateService));

        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
                owner -> mAndroidService -> ((TaptapV4ChannelLoginService) owner).mAndroidService = mAndroidService));

        // mNotifyService and mUserService are not declared in TaptapV4ChannelLoginService, so
        // these setters write fields inherited from BaseChannelLoginService.
        findings.add(ServiceFindingMetadata.create("", INotifyService.class, "",
                owner -> mNotifyService -> ((TaptapV4ChannelLoginService) owner).mNotifyService = mNotifyService));

        findings.add(ServiceFindingMetadata.create("", IUserService.class, "",
                owner -> mUserService -> ((TaptapV4ChannelLoginService) owner).mUserService = mUserService));

        findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "",
                owner -> mLoginHelper -> ((TaptapV4ChannelLoginService) owner).mLoginHelper = mLoginHelper));


        // A single entry exposes the service. The SDK service later looks it up by ILoginService
        // and "taptap" and unwraps it to ChannelComplianceRegistrar.
        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = ILoginService.class;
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
