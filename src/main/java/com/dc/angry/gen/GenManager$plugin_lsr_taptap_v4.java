/*
 * Contributes seven TapTap v4 plugin providers from the auth, core, login, review, share and
 * update packages, and no type-to-string definitions. Each call to getServiceProviders builds all
 * seven objects anew. The class has no static block, so it maps no names in ExternalApiMapper.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_lsr_taptap_v4.auth.Provider$com$dc$angry$plugin_lsr_taptap_v4$auth$TapTapV4AuthenticateService;
import com.dc.angry.plugin_lsr_taptap_v4.core.Provider$com$dc$angry$plugin_lsr_taptap_v4$core$TaptapV4ThirdSdkService;
import com.dc.angry.plugin_lsr_taptap_v4.login.Provider$com$dc$angry$plugin_lsr_taptap_v4$login$TaptapV4ChannelLoginService;
import com.dc.angry.plugin_lsr_taptap_v4.login.Provider$com$dc$angry$plugin_lsr_taptap_v4$login$TaptapV4SocialLoginService;
import com.dc.angry.plugin_lsr_taptap_v4.review.Provider$com$dc$angry$plugin_lsr_taptap_v4$review$TaptapV4ReviewService;
import com.dc.angry.plugin_lsr_taptap_v4.share.Provider$com$dc$angry$plugin_lsr_taptap_v4$share$TaptapV4ShareService;
import com.dc.angry.plugin_lsr_taptap_v4.update.Provider$com$dc$angry$plugin_lsr_taptap_v4$update$TaptapV4UpdateService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_lsr_taptap_v4 implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // The two login providers are split up: TaptapV4SocialLoginService is second and
        // TaptapV4ChannelLoginService is sixth, with core, review and share between them. Code
        // that reads the array in order meets the authentication provider first and the update
        // provider last.
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_lsr_taptap_v4$auth$TapTapV4AuthenticateService(),
                new Provider$com$dc$angry$plugin_lsr_taptap_v4$login$TaptapV4SocialLoginService(),
                new Provider$com$dc$angry$plugin_lsr_taptap_v4$core$TaptapV4ThirdSdkService(),
                new Provider$com$dc$angry$plugin_lsr_taptap_v4$review$TaptapV4ReviewService(),
                new Provider$com$dc$angry$plugin_lsr_taptap_v4$share$TaptapV4ShareService(),
                new Provider$com$dc$angry$plugin_lsr_taptap_v4$login$TaptapV4ChannelLoginService(),
                new Provider$com$dc$angry$plugin_lsr_taptap_v4$update$TaptapV4UpdateService(),
        };
    }

}
