/*
 * Starts a WeChat authorization and exposes the result as a task. login parks the task's completer
 * in an await manager, checks that WeChat is installed, then registers a LoginListener that
 * receives this service and sends a SendAuth request. Nothing in this class completes the task on
 * success. The WeChat API is resolved lazily from mThirdService, so that field must be assigned
 * before login runs.
 */
package com.dc.angry.plugin_lp_wechat.login

import android.app.Activity
import android.content.Intent
import com.dc.angry.api.interfaces.ISocialLifecycle
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.external.ISocialLoginService.SocialExFactory.SOCIAL_ERROR
import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IThirdSdkService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.manager.AbstractAwaitManager
import com.dc.angry.base.proxy.IUserStateListener
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_lp_wechat.core.WechatThirdApi
import com.dc.angry.utils.common.EncryptUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * 微信登录服务
 */
@ServiceProvider(value = ISocialLoginService::class, extra = "weixin")
class WechatSocialLoginService : ISocialLoginService, ISocialLifecycle {

    lateinit var mLoginHelper: ILoginHelper
    lateinit var mThirdService: IThirdSdkService

    override fun isTourist(): Boolean = false

    /**
     * Returned by getLoginInfo; it stays null unless other code in this module assigns it.
     */
    internal var mLoginInfo: UidAndToken? = null

    /**
     * Holds the pending login completer pushed by login; failures are reported through it.
     */
    internal val mLoginAwaitManager: AbstractAwaitManager<UidAndToken> = LoginAwaitManagerImpl()

    private var mThirdApi: WechatThirdApi? = null

    /**
     * Caches the unwrapped API on first use; the cast throws ClassCastException if the reverted
     * service is not a WechatThirdApi.
     */
    private fun getThirdApi(): WechatThirdApi {
        if (mThirdApi == null) {
            mThirdApi = ServiceFinderProxy.revertService(mThirdService) as WechatThirdApi
        }
        return mThirdApi!!
    }

    override fun getLoginInfo(): UidAndToken? = mLoginInfo

    override fun login(activity: Activity?): ITask<UidAndToken> {
        return Tasker.empty<String>().hookMap { from, await ->
            mLoginAwaitManager.push(await)
            // With WeChat missing, the pending task fails with code 808006 and no request is sent.
            if (!getThirdApi().getWXApi().isWXAppInstalled()) {
                mLoginAwaitManager.withError(SOCIAL_ERROR.create(808006))
                return@hookMap
            } else {
                // The state is an MD5 of "wechat", the app id and the current time in
                // milliseconds, so it changes between attempts.
                val state = EncryptUtils.encryptMD5ToString("wechat${getThirdApi().getAppId()}${System.currentTimeMillis()}")
                // The listener is registered before sendReq, so it is in place before WeChat can
                // answer.
                getThirdApi().registerLoginListener(LoginListener(this, "161"))
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = state
                getThirdApi().getWXApi().sendReq(req)
            }
        }.toTask()
    }

    override fun logout(activity: Activity?) {
        // empty
    }

    /**
     * WeChat answers through the entry activity, not an activity result; the account dialogs hand
     * every social login service their results, so this takes them and does nothing.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Ignores the listener and returns an action that does nothing.
     */
    override fun registerUserStateListener(listener: IUserStateListener?): Action0 = Action0 {

    }

}
