/*
 * Runs the game account's calls to the V3 user center: social bind and unbind, the bound-platform
 * list, and login or refresh by refresh token. Each networked method builds its request from
 * device, user-session and language data, then sends it through mV3UserCenterApi in a taskMap
 * step. A response whose stat is non-zero becomes an ILoginHelper.UserCenterException, and errors
 * go through mLoginHelper.doOnErrorForAccount. inject() must run before any other method, because
 * the lateinit services and the API proxy are set only there. The email and unregister methods
 * return finished tasks with fixed values and contact no server.
 */
package com.dc.angry.inner.service.helper.account

import android.text.TextUtils
import android.util.Log

import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.api.IUsercenterV3
import com.dc.angry.api.bean.service.login.UserInfoData
import com.dc.angry.api.gateway.DynamicBackend
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IAccountService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.IPushService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

class AccountOperatorV3 : IAccountOperator {

    @InjectSer
    lateinit var mPackageInnerService: IPackageInnerService

    @InjectSer
    lateinit var mDeviceService: IDeviceService

    @InjectSer
    lateinit var mAndroidService: IAndroidService

    @InjectSer
    lateinit var mUserService: IUserService

    /**
     * This field is nullable while the other services are lateinit, so tokenLogin reaches it
     * through ?. and still succeeds when no push service is present.
     */
    @InjectSer
    var mPushService: IPushService? = null

    @InjectSer(path = "helper/login")
    lateinit var mLoginHelper: ILoginHelper

    private lateinit var mV3UserCenterApi: IUsercenterV3

    /**
     * Calling bind, tokenLogin or the other methods before this would read unset lateinit
     * properties, which throws UninitializedPropertyAccessException.
     */
    override fun inject() {
        InjectUtil.inject(this)
        mV3UserCenterApi = DynamicBackend.getRemoteService(IUsercenterV3::class.java)
    }

    override fun bind(platform: String): ITask<AngryVoid> {

        // This check runs before the social SDK login opens, so a signed-out user gets a failed
        // task and sees no platform UI.
        if (!mUserService.isGameUserLogin()) {
            return Tasker.error(IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }

        // The platform string picks the ISocialLoginService implementation; null means none is
        // registered under that name.
        val socialLoginService = ServiceFinderProxy.findService(
            ISocialLoginService::class.java, platform
        )

        if (socialLoginService == null) {
            return Tasker.error(IAccountService.AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create())
        }

        // The platform's own login runs first, and its uid, token, attach and both login-type
        // forms fill the bind request along with the current gwToken.
        return Tasker.from(
            socialLoginService.login(mAndroidService.activity)
        ).map {
            IUsercenterV3.SocialBindReqBean(
                10004,
                mDeviceService.engineDeviceId,
                it.getLoginType(true),
                it.uid,
                mUserService.gwToken,
                it.token,
                it.attach,
                mDeviceService.dcDeviceId,
                it.getLoginType(false),
                mPackageInnerService.engineLanguage
            )
        }.taskMap {
            mV3UserCenterApi.socialBind(it)
        }.map {
            // Only stat 0 counts as success; any other value is raised with the server's info text
            // and stat as its code.
            if (it.stat != 0) {
                throw ILoginHelper.UserCenterException(it.info, it.stat)
            }
            AngryVoid.instance
        }.doOnError(mLoginHelper::doOnErrorForAccount).toTask()
    }

    override fun tokenLogin(): ITask<ILoginService.UserInfo> {
        val userInfo = mUserService.getGameUserInfo()

        LoginEventDelegate.logLoginStart("tokenLogin", false)

        // A missing stored user or an empty refresh token fails at once with code 808005. No
        // request is sent, and the stack trace is logged as a login error.
        if (userInfo == null || TextUtils.isEmpty(userInfo.refreshToken)) {
            val error = IAccountService.AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID.create(
                null,
                808005,
                "refresh token为空"
            )
            val stackTraceString = Log.getStackTraceString(error)

            LoginEventDelegate.logLoginError(stackTraceString)
            return Tasker.error(error)
        }

        return Tasker.just {
            IUsercenterV3.TokenLoginReqBean(
                10005,
                mDeviceService.dcDeviceId,
                mDeviceService.engineDeviceId,
                userInfo.refreshToken,
                mPackageInnerService.engineLanguage
            )
        }.taskMap {
            mV3UserCenterApi.tokenLogin(it)
        }.map {
            if (it.stat != 0) {
                throw ILoginHelper.UserCenterException(it.info, it.stat)
            }

            // uid, session token and refresh token come from the response, while isTourist and
            // serviceProvider are carried over from the stored info.
            val newUserInfo = ILoginService.UserInfo(
                it.uid, it.sessionToken, userInfo.isTourist, userInfo.serviceProvider,
                it.refreshToken
            )
            // The new session is stored before push is disconnected and success is logged, so a
            // failure in those later steps comes after the cache already holds the new tokens.
            mUserService.updateGameUserInfo(newUserInfo)

            mPushService?.disconnectPush()
            LoginEventDelegate.logLoginSuccess()

            newUserInfo
        }.doOnError {
            // A user-center error with code 10010 becomes ACCOUNT_REFRESH_TOKEN_INVALID, wrapping
            // the original exception, and is returned without logging. Every other error is logged
            // as a login error and passed on unchanged. Either result then also goes through
            // doOnErrorForAccount.
            if (it is ILoginHelper.UserCenterException) {
                val code = it.code
                // 10010: the refresh token was rejected by the user center
                if (code != null && code == 10010) {
                    return@doOnError Tasker.error<ILoginService.UserInfo>(
                        IAccountService.AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID
                            .create(it, it.code, it.userMessage)
                    )
                }
            }
            val stackTraceString = Log.getStackTraceString(it)
            LoginEventDelegate.logLoginError(stackTraceString)
            return@doOnError Tasker.error(it)
        }.doOnError(mLoginHelper::doOnErrorForAccount).toTask()
    }

    override fun getBindingList(): ITask<List<String>> {

        if (!mUserService.isGameUserLogin()) {
            return Tasker.error(IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }

        return Tasker.just {
            IUsercenterV3.SocialBindListReqBean(
                10006,
                mUserService.gwToken,
                mPackageInnerService.engineLanguage
            )
        }.taskMap {
            mV3UserCenterApi.socialBindList(it)
        }.map {
            if (it.stat != 0) {
                throw ILoginHelper.UserCenterException(it.info, it.stat)
            }
            // Only each entry's uidType is kept, in server order. An empty thirdList gives an
            // empty list, not an error.
            val bindingList = ArrayList<String>()
            for (social in it.thirdList) {
                bindingList.add(social.uidType)
            }
            return@map bindingList as List<String>
        }.doOnError(mLoginHelper::doOnErrorForAccount).toTask()
    }

    /**
     * Succeeds with a null value and sends no request.
     */
    override fun queryUserInfo(): ITask<UserInfoData> {
        return Tasker.success(null)
    }

    override fun unBind(platform: String): ITask<AngryVoid> {

        if (!mUserService.isGameUserLogin()) {
            return Tasker.error(IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }

        val socialLoginService = ServiceFinderProxy.findService(
            ISocialLoginService::class.java, platform
        )

        if (socialLoginService == null) {
            return Tasker.error(IAccountService.AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create())
        }

        // Only the platform's existence is checked; unlike bind, no social login is run, and the
        // raw platform string is sent as the unbind target.
        return Tasker.empty().map {
            IUsercenterV3.SocialUnbindReqBean(
                10012,
                platform,
                mUserService.gwToken,
                mPackageInnerService.engineLanguage
            )
        }.taskMap {
            mV3UserCenterApi.socialUnbind(it)
        }.map {
            if (it.stat != 0) {
                throw ILoginHelper.UserCenterException(it.info, it.stat)
            }
            AngryVoid.instance
        }.doOnError(mLoginHelper::doOnErrorForAccount).toTask()
    }

    /**
     * This method and the email and unregister methods below return already-finished tasks.
     * emailLogin, checkOldMailCaptcha, registerAccountFromEmail, getEmailListByDeviceId,
     * unregisterAccount and revokeUnregisterAccount succeed with null. checkEmailIsBind gives
     * false, and the rest give AngryVoid.instance.
     */
    override fun emailLogin(email: String, password: String): ITask<ILoginService.UserInfo> {
        return Tasker.success(null)
    }

    override fun accountBindEmail(email: String, captcha: String): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    override fun checkOldMailCaptcha(email: String, captcha: String): ITask<AngryVoid> {
        return Tasker.success(null)
    }

    override fun resetPasswordByEmail(
        email: String,
        captcha: String,
        password: String,
        flag: Int
    ): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    override fun registerAccountFromEmail(
        email: String,
        captcha: String,
        password: String,
        name: String,
        idCard: String
    ): ITask<ILoginService.UserInfo> {
        return Tasker.success(null)
    }

    override fun checkEmailIsBind(email: String): ITask<Boolean> {
        return Tasker.success(false)
    }

    override fun getEmailListByDeviceId(deviceId: String): ITask<List<String>> {
        return Tasker.success(null)
    }

    override fun getCaptchaFromEmail(email: String, captchaType: Int): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    override fun changeBindEmail(
        email: String,
        captcha: String,
        oldEmail: String,
        oldEmailCaptcha: String
    ): ITask<AngryVoid> {
        return Tasker.success(AngryVoid.instance)
    }

    override fun unregisterAccount(): ITask<AngryVoid> {
        return Tasker.success(null)
    }

    override fun revokeUnregisterAccount(): ITask<AngryVoid> {
        return Tasker.success(null)
    }

    override fun refreshUserToken(): ITask<ILoginService.UserInfo> {
        // tokenLogin itself checks only the stored refresh token; this adds the logged-in check
        // before handing off to it.
        if (!mUserService.isGameUserLogin()) {
            return Tasker.error(IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN.create())
        }
        return tokenLogin()
    }

    override fun deleteToken() {
        // Clears the cached user at once, without any server call, so later calls that check the
        // login state fail with ACCOUNT_NOT_LOGIN if that check reads this cache.
        mUserService.cleanUserCache()
    }
}
