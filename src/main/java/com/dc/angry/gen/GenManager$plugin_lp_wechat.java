/*
 * Contributes five WeChat plugin providers from the core, login, pay and share packages, with no
 * type-to-string definitions and no name mapping. Two of the five come from the login package:
 * WechatLoginService and WechatSocialLoginService.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.plugin_lp_wechat.core.Provider$com$dc$angry$plugin_lp_wechat$core$WechatThirdService;
import com.dc.angry.plugin_lp_wechat.login.Provider$com$dc$angry$plugin_lp_wechat$login$WechatLoginService;
import com.dc.angry.plugin_lp_wechat.login.Provider$com$dc$angry$plugin_lp_wechat$login$WechatSocialLoginService;
import com.dc.angry.plugin_lp_wechat.pay.Provider$com$dc$angry$plugin_lp_wechat$pay$WechatPayService;
import com.dc.angry.plugin_lp_wechat.share.Provider$com$dc$angry$plugin_lp_wechat$share$WechatShareService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_lp_wechat implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // The array does not follow the package grouping of the imports. It begins with the share
        // provider and puts the core WechatThirdService third, between the two login providers,
        // and callers that iterate the result see this order.
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_lp_wechat$share$WechatShareService(),
                new Provider$com$dc$angry$plugin_lp_wechat$login$WechatLoginService(),
                new Provider$com$dc$angry$plugin_lp_wechat$core$WechatThirdService(),
                new Provider$com$dc$angry$plugin_lp_wechat$login$WechatSocialLoginService(),
                new Provider$com$dc$angry$plugin_lp_wechat$pay$WechatPayService(),
        };
    }

}
