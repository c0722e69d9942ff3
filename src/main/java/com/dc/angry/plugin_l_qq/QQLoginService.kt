/*
 * Binds the shared base social login flow to the injected QQ social login service, identifying
 * itself with sender "QQ" and provider key "qq", the same extra it is registered under.
 */
package com.dc.angry.plugin_l_qq

import com.dc.angry.abstraction.impl.login.BaseSocialLoginService
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.base.apt.ano.ServiceProvider

@ServiceProvider(value = ILoginService::class, extra = "qq")
class QQLoginService : BaseSocialLoginService() {

    lateinit var mQQSocialLoginService: ISocialLoginService

    override val socialLoginService: ISocialLoginService get() = mQQSocialLoginService
    override val sender: String get() = "QQ"
    override val serviceProvider: String get() = "qq"
}
