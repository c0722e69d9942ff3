/*
 * Registers the WeChat login service under the "weixin" key and fills the base class with a social
 * login service assigned from outside, plus fixed provider and sender strings.
 */
package com.dc.angry.plugin_lp_wechat.login

import com.dc.angry.abstraction.impl.login.BaseSocialLoginService
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.base.apt.ano.ServiceProvider

@ServiceProvider(value = ILoginService::class, extra = "weixin")
class WechatLoginService : BaseSocialLoginService() {

    /**
     * Must be assigned before socialLoginService is read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mWechatSocialLoginService: ISocialLoginService

    override val socialLoginService: ISocialLoginService get() = mWechatSocialLoginService

    /**
     * The provider key is lowercase, matching the annotation, while sender is uppercase.
     */
    override val serviceProvider: String get() = "weixin"

    override val sender: String get() = "WEIXIN"

}
