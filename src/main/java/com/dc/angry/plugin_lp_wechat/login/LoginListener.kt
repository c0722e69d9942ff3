package com.dc.angry.plugin_lp_wechat.login

import com.dc.angry.api.service.external.ISocialLoginService.SocialExFactory.SOCIAL_CANCEL
import com.dc.angry.api.service.external.ISocialLoginService.SocialExFactory.SOCIAL_ERROR
import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken
import com.dc.angry.plugin_lp_wechat.core.LoginListener

/**
 * Ends the pending WeChat login: the auth code WeChat answered is the token, under loginType; the
 * uid stays empty, the user center resolves it from the code.
 */
internal class LoginListener(
    private val owner: WechatSocialLoginService,
    private val loginType: String
) : LoginListener {

    override fun onLoginSuccess(code: String?) {
        owner.mLoginInfo = UidAndToken(loginType, "", code)
        owner.mLoginAwaitManager.withSuccess(owner.mLoginInfo)
    }

    override fun onLoginCancel(code: Int) {
        owner.mLoginAwaitManager.withError(SOCIAL_CANCEL.create())
    }

    override fun onLoginFailure(throwable: Throwable?, code: Int, message: String?) {
        owner.mLoginAwaitManager.withError(SOCIAL_ERROR.create(throwable, code, message))
    }
}
