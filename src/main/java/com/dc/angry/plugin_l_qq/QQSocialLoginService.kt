/*
 * Provides QQ social login as a service whose login wraps one SDK authorization round in an ITask.
 * That task's await is pushed onto mLoginAwaitManager and completed either here (missing SDK, QQ
 * not installed, still-valid session) or by LoginCallback once the SDK answers. The shared Tencent
 * instance comes from TencentHolder, which onServiceStart initializes on protocol agreement or
 * activity creation using the app id stored by onServiceLoad. Activity results with request code
 * 11101 are handed to the SDK. mLoginInfo holds the last UidAndToken and is written by both this
 * class and LoginCallback.
 */
package com.dc.angry.plugin_l_qq

import android.app.Activity
import android.content.Intent
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.api.interfaces.ISocialLifecycle
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.manager.AbstractAwaitManager
import com.dc.angry.base.proxy.IUserStateListener
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.tencent.connect.UserInfo
import com.tencent.connect.auth.QQToken
import com.tencent.tauth.Tencent

@Suppress("PrivatePropertyName", "FunctionName", "LocalVariableName", "DEPRECATION", "unused", "CAST_NEVER_SUCCEEDS")
@ServiceProvider(
    value = ISocialLoginService::class,
    extra = "qq"
)
internal class QQSocialLoginService:ISocialLoginService, SocialLoginHook, IServiceLifecycle<QQSocialLoginService.Config>,
    ISocialLifecycle{

    /**
     * Marks the SDK permission as granted, only once the user has agreed to the protocol.
     */
    private fun grantPermissionIfAgreed() {
        if (mDeviceInnerService.isAgreeProtocol()) {
            Tencent.setIsPermissionGranted(true)
        }
    }

    lateinit var mLoginHelper: ILoginHelper
    lateinit var mDeviceInnerService: IDeviceInnerService
    lateinit var mAndroidService: IAndroidService

    internal var mLoginInfo: ISocialLoginService.UidAndToken? = null
    /**
     * Login pushes each await here, and both this class and LoginCallback complete it through
     * withSuccess or withError.
     */
    internal val mLoginAwaitManager: AbstractAwaitManager<ISocialLoginService.UidAndToken> =
        object : AbstractAwaitManager<ISocialLoginService.UidAndToken>() {}
    /**
     * One listener instance is reused for every SDK login this service starts, so its results
     * always land in this service's mLoginInfo and await manager.
     */
    private val mLoginCallback = LoginCallback(this)

    override fun getLoginInfo(): ISocialLoginService.UidAndToken? {
        return mLoginInfo
    }

    override fun getTencent(): Tencent {
        return TencentHolder.getInstance().getTencent()!!
    }

    internal fun getLoginType() = "152"

    override fun login(activity: Activity): ITask<ISocialLoginService.UidAndToken>
    = Tasker.empty()
        .hookMap {
            input,await ->
            mLoginAwaitManager.push(await)
            // Permission is granted before the SDK checks below, and only if the user has already
            // agreed to the protocol.
            grantPermissionIfAgreed()
            // Each early failure completes the pushed await with an error and returns, so no SDK
            // login is started.
            if (TencentHolder.getInstance().getTencent() == null) {
                mLoginAwaitManager.withError(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(808007))
                return@hookMap
            }
            if (!TencentHolder.getInstance().getTencent()!!.isQQInstalled(activity)) {
                mLoginAwaitManager.withError(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(808006))
                return@hookMap
            }
            // A still-valid session skips the SDK login UI and succeeds at once with the SDK's
            // stored openId and accessToken; otherwise LoginCallback completes the await later.
            if (!TencentHolder.getInstance().getTencent()!!.isSessionValid) {
                TencentHolder.getInstance().getTencent()!!.login(activity,  "get_simple_userinfo",mLoginCallback)
            }else {
                mLoginInfo = ISocialLoginService.UidAndToken(
                    getLoginType(),
                    TencentHolder.getInstance().getTencent()!!.openId,
                    TencentHolder.getInstance().getTencent()!!.accessToken
                )
                mLoginAwaitManager.withSuccess(mLoginInfo)
            }
        }
        .toTask()


    override fun logout(activity: Activity) {

        if (TencentHolder.getInstance().getTencent()?.isSessionValid == true) {
            TencentHolder.getInstance().getTencent()?.logout(activity)
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, respondCode: Int, data: Intent?) {
        // Only this request code is passed to the SDK; this service ignores all other activity
        // results.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, respondCode, data, null)
        }
    }


    override fun onServiceStart() {
        // On protocol agreement permission is granted unconditionally, while the onCreate path
        // below grants it only if agreement was already recorded; both paths initialize the holder
        // with config.mAppId, so onServiceLoad must have run first.
        mAndroidService.getLifeCycle().onAgreeProtocol.subscribe { _ ->
            TencentHolder.initialize(mAndroidService.getApplication(), config.mAppId,mAndroidService.getPackageName())
            TencentHolder.getInstance()
            Tencent.setIsPermissionGranted(true)
        }

        mAndroidService.getLifeCycle().onCreate.subscribe { _ ->
            TencentHolder.initialize(mAndroidService.getApplication(), config.mAppId,mAndroidService.getPackageName())
            TencentHolder.getInstance()
            grantPermissionIfAgreed()
        }
    }

    override fun onServiceUnload() {

    }

    /**
     * The request runs against the current activity with the given token and reports once through
     * NicknameCallback.
     */
    internal fun getQQUserNickname(token: QQToken, callback: (String) -> Unit) {
        UserInfo(mAndroidService.getActivity(), token).getUserInfo(NicknameCallback(callback))
    }

    /**
     * Listeners are not stored, and the returned Action0 does nothing when run.
     */
    override fun registerUserStateListener(listener: IUserStateListener): Action0 {
        return Action0 { }
    }

    private lateinit var config: Config
    override fun onServiceLoad(t: Config) {
        this.config = t
    }

    class Config @JSONCreator constructor(
        @JSONField(name = "app_id") val mAppId: String
    )

    override fun isTourist(): Boolean = false

}
