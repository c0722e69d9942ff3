package com.dc.angry.plugin_lp_wechat.login

import com.dc.angry.abstraction.impl.login.BaseSocialLoginService
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.base.apt.ano.ServiceProvider

@ServiceProvider(value = ILoginService::class, extra = "weixin")
class WechatLoginService : BaseSocialLoginService() {

    /**
     * Must be assigned before getSocialLoginService is called; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mWechatSocialLoginService: ISocialLoginService

    override fun getSocialLoginService(): ISocialLoginService = mWechatSocialLoginService

    override fun getServiceProvider(): String = "weixin"

    override fun getSender(): String = "WEIXIN"

}
