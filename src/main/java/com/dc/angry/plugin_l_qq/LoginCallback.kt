/*
 * Turns the QQ SDK's login listener events into a result for the owning service's await manager.
 * Cancel, error and warning events each complete the wait with an error. A JSON completion builds
 * the owner's mLoginInfo from openid and access_token and pushes that token back into the shared
 * Tencent instance. It then races a nickname lookup against a 1500 ms timer, and whichever reports
 * first finishes the login, guarded by a shared AtomicBoolean.
 */
package com.dc.angry.plugin_l_qq

import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.utils.time.SingleThread
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("SameParameterValue", "PrivatePropertyName", "LocalVariableName")
internal class LoginCallback(private val owner: QQSocialLoginService): IUiListener {
    override fun onCancel() {
        owner.mLoginAwaitManager.withError(ISocialLoginService.SocialExFactory.SOCIAL_CANCEL.create())
    }

    override fun onComplete(response: Any?) {
        if (response == null || response !is JSONObject) {
            owner.mLoginAwaitManager.withError(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(null, 808008, "返回的结果为空或者数据不是合法的json格式！"))
            return
        }

        fun finishLoginWithNickname(finished: AtomicBoolean, nickname: String) {
            // compareAndSet lets only the first of the nickname callback and the timer complete
            // the wait; the later one returns without touching mLoginInfo.
            if (!finished.compareAndSet(false, true)) return
            owner.mLoginInfo?.getUserInfo()?.setUserEmail(nickname)
            owner.mLoginAwaitManager.withSuccess(owner.mLoginInfo)
        }

        fun finishLogin(finished: AtomicBoolean) {
            if (!finished.compareAndSet(false, true)) return
            owner.mLoginAwaitManager.withSuccess(owner.mLoginInfo)
        }
        // optString returns a default instead of throwing for missing keys, so no field check
        // guards the UidAndToken built below.
        val openId = response.optString("openid")
        val accessToken = response.optString("access_token")
        val expiresIn = response.optString("expires_in")

        owner.mLoginInfo = ISocialLoginService.UidAndToken(owner.getLoginType(), openId, accessToken)

        // The SDK instance must hold the new token and openId before the nickname request below,
        // which reads its qqToken.
        TencentHolder.getInstance().getTencent()?.setAccessToken(accessToken, expiresIn)
        TencentHolder.getInstance().getTencent()?.openId = openId

        //等待获取昵称（最多1500毫秒）后再完成登录
        val finished = AtomicBoolean(false)

        owner.getQQUserNickname(TencentHolder.getInstance().getTencent()!!.qqToken) { nickname ->
            finishLoginWithNickname(finished, nickname)
        }

        // If no nickname has arrived within 1500 ms, login succeeds without it, and a nickname
        // arriving later is ignored.
        SingleThread.asyncWait(1500L) {
            finishLogin(finished)
        }
    }

    override fun onError(error: UiError?) {
        owner.mLoginAwaitManager.withError(
            ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(null, error?.errorCode, error?.errorMessage)
        )
    }

    override fun onWarning(code: Int) {
        owner.mLoginAwaitManager.withError(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(code))
        AKLogger.info("qq login onWarning with code: $code")
    }
}
