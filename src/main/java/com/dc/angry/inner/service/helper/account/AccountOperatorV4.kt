/*
 * Runs account operations against the remote V4 user center: email captcha and binding, email
 * login and registration, password reset, token refresh, social binding, account cancellation and
 * its revocation, and account queries. Most public methods build a request bean, call
 * mV4UserCenterApi, turn any non-zero response code into ILoginHelper.UserCenterException, and on
 * success update the user state held in mUserService. Token-bound calls pass failures through
 * checkIfShouldRefreshSDKToken, which renews the longe token with refreshLongeToken on code 342
 * before the chain is retried. Failures are then either wrapped and logged as an email event or
 * handed to mLoginHelper.doOnErrorForAccount. inject() must run before any other method, because
 * it fills the injected services and creates the remote API proxy.
 */
package com.dc.angry.inner.service.helper.account

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.abstraction.helper.NotifyServiceHelper
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.abstraction.impl.login.BaseSocialLoginService
import com.dc.angry.api.IUsercenterV4
import com.dc.angry.api.bean.service.login.UserInfoData
import com.dc.angry.api.gateway.DynamicBackend
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN
import com.dc.angry.api.service.external.IAccountService.AccountExFactory.ACCOUNT_NOT_UNREGISTER
import com.dc.angry.api.service.external.IAccountService.AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND
import com.dc.angry.api.service.external.IAccountService.AccountExFactory.ACCOUNT_REFRESH_TOKEN_INVALID
import com.dc.angry.api.service.external.IAccountService.AccountExFactory.ACCOUNT_UNREGISTER_DEVICE_MISMATCH
import com.dc.angry.api.service.external.IBigDataMonitorService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.external.IPushService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.ex.DcEx
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.EncryptUtils
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.RsaUtils

import java.util.Collections

/**
 * Keeps no user state of its own: tokens, uids and unregister data are read from and written to
 * mUserService, so every method sees changes made by the others.
 */
class AccountOperatorV4 : IAccountOperator {
    /**
     * Wraps raw errors, runs the second login stage after a user-center login, and handles account
     * errors; it is injected from the "helper/login" path.
     */
    @InjectSer(path = "helper/login")
    lateinit var mLoginHelper: ILoginHelper

    @InjectSer
    lateinit var mPackageInnerService: IPackageInnerService

    @InjectSer
    lateinit var mNotifyService: INotifyService

    @InjectSer
    lateinit var mAndroidService: IAndroidService

    /**
     * Holds the longe user info, the game user info and the unregister info; methods check its
     * login flags before sending token-bound requests.
     */
    @InjectSer
    lateinit var mUserService: IUserService

    @InjectSer
    lateinit var mDeviceService: IDeviceService

    @InjectSer
    lateinit var mBigDataMonitorService: IBigDataMonitorService

    /**
     * Nullable, unlike the other injected services, and used with ?. in tokenLogin, so a missing
     * push service just skips the disconnect.
     */
    @InjectSer
    var mPushService: IPushService? = null

    /**
     * Assigned only in inject(); calling any network method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mV4UserCenterApi: IUsercenterV4

    override fun inject() {
        // Fields are injected first, so the services exist before any request can be built.
        InjectUtil.inject(this)
        mV4UserCenterApi = DynamicBackend.getRemoteService(IUsercenterV4::class.java)
    }

    /**
     * Needs no login, so there is no token and no retryWhen; the request is created eagerly, so
     * the email is RSA-encrypted when the method is called, not when the task runs.
     */
    override fun getCaptchaFromEmail(email: String, captchaType: Int): ITask<AngryVoid> {
        return Tasker.from(
            mV4UserCenterApi.usercenterClientGenerateEmailCaptcha(
                req = IUsercenterV4.UsercenterClientGenerateEmailCaptchaReqBean(
                    mail = RsaUtils.encryptData(email),
                    mailType = captchaType,
                    langType = mPackageInnerService.engineLanguage
                )
            )
        ).map {
            // Any non-zero code, positive or negative, fails the task with the server's info and
            // code; only code 0 maps to AngryVoid.
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            }
            AngryVoid.instance
        }.doOnError {
            // The error is wrapped, logged as event email_3000 with the wrapper's DcEx string
            // parsed as JSON, and a failed task carrying the wrapper is returned from the handler.
            val wrapper = mLoginHelper.wrapperException(it)
            AKLogger.event("android_email", "email_3000", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()

    }

    /**
     * Needs a logged-in longe user; otherwise it returns a failed task at once and sends no
     * request.
     */
    override fun accountBindEmail(email: String, captcha: String): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        // Building the request inside Tasker.just reads longeToken when the chain runs, so a retry
        // after checkIfShouldRefreshSDKToken can pick up the token that refreshLongeToken stored.
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkBindMailAndTypeReqBean(
                token = mUserService.longeToken,
                mail = RsaUtils.encryptData(email),
                mailCaptcha = captcha,
                mailType = 1
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkBindMailAndType(it)
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            }
            AngryVoid.instance
        }.retryWhen {
            // On code 342 the longe token is refreshed and the chain may run again; any other
            // error, or a failed refresh, ends in the original error.
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            // Only the event code (email_3001) sets this failure apart from the other email
            // operations.
            AKLogger.event("android_email", "email_3001", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Both old and new addresses are RSA-encrypted and sent with their own captchas in a single
     * request; login and token refresh work as in accountBindEmail.
     */
    override fun changeBindEmail(
        email: String,
        captcha: String,
        oldEmail: String,
        oldEmailCaptcha: String
    ): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkChangeBindEmailAndTypeReqBean(
                token = mUserService.longeToken,
                newMail = RsaUtils.encryptData(email),
                mailCaptcha = captcha,
                mailType = 1,
                oldMail = RsaUtils.encryptData(oldEmail),
                oldMailCaptcha = oldEmailCaptcha
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkChangeBindEmailAndType(it)
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            }
            AngryVoid.instance
        }.retryWhen {
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            // Logged under email_3003, though this method comes before checkOldMailCaptcha, which
            // logs email_3002.
            AKLogger.event("android_email", "email_3003", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Checks the captcha for the currently bound address on its own, with the same login check,
     * token refresh retry and error wrapping as accountBindEmail.
     */
    override fun checkOldMailCaptcha(email: String, captcha: String): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkCheckOldMailCaptchaReqBean(
                token = mUserService.longeToken,
                mail = RsaUtils.encryptData(email),
                mailCaptcha = captcha,
                mailType = 1
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkCheckOldMailCaptcha(it)
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            }
            AngryVoid.instance
        }.retryWhen {
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            AKLogger.event("android_email", "email_3002", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Logs in in two stages: a user-center login by mail gives the longe uid and tokens, then
     * mLoginHelper.thirdChannelOrSocialLogin turns them into the game login. There is no retryWhen
     * here, so a 342 response is not refreshed.
     */
    override fun emailLogin(email: String, password: String): ITask<ILoginService.UserInfo> {
        // Built eagerly: the mail is RSA-encrypted, the password is sent as its MD5 string, and
        // the current dcDeviceId is read when the method is called.
        val req = IUsercenterV4.UsercenterDcsdkLoginKowloonPavilionByMailReqBean(
            mail = RsaUtils.encryptData(email),
            password = EncryptUtils.encryptMD5ToString(password),
            deviceNumber = mDeviceService.dcDeviceId
        )
        return Tasker.just {
            // Logged first, so every run that reaches logLoginError in the error handler has a
            // matching start event.
            LoginEventDelegate.logLoginStart("emailLogin", false)
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkLoginKowloonPavilionByMail(
                req = req
            )
        }.map {
            // On failure the exception also carries the serialized response data and a JSON object
            // naming the provider "email" and longeTourist false.
            if (it.code == 0) it.data else throw ILoginHelper.UserCenterException(
                it.info,
                it.code,
                JSON.toJSONString(it.data),
                JSONObject().apply {
                    put("longeProvider", "email")
                    put("longeTourist", false)
                }
            )
        }.map {
            // The longe info is stored before the second stage, so it stays updated even if
            // thirdChannelOrSocialLogin fails later.
            ILoginService.UserInfo(
                it.uid,
                it.longeToken,
                false,
                "email",
                it.refreshToken
            ).also { info ->
                mUserService.updateLongeUserInfo(info)
            }
        }.taskMap {
            // Passes the longe uid and token with the fixed id "100" and the provider "email"
            // taken from the stage-one info.
            mLoginHelper.thirdChannelOrSocialLogin(
                ISocialLoginService.UidAndToken(
                    "100", it.uid, it.token
                ), it.serviceProvider,
                true,
                true
            )
        }.map {
            LoginEventDelegate.logLoginSuccess()
            // notifyRegister receives the game user info returned by the second stage, not the
            // longe info from stage one.
            NotifyServiceHelper.notifyRegister(it, it.serviceProvider)
            ILoginService.UserInfo(
                it.uid,
                it.token,
                true,
                "email",
                it.refreshToken
            )
        }.doOnError {
            // Login errors are wrapped and their stack-trace text goes to logLoginError; no email
            // event is logged here.
            val wrapper = mLoginHelper.wrapperException(it)
            val errorString = Log.getStackTraceString(wrapper)
            LoginEventDelegate.logLoginError(errorString)
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Follows the same two stages as emailLogin, but stage one is a registration that also sends
     * the device type and OS, the mail captcha, the real name and the id card. The start event is
     * labelled "emailLogin" as well.
     */
    override fun registerAccountFromEmail(
        email: String,
        captcha: String,
        password: String,
        name: String,
        idCard: String
    ): ITask<ILoginService.UserInfo> {
        // Created eagerly at call time, so the password is hashed and the device data is read
        // before the task starts.
        val req = IUsercenterV4.UsercenterDcsdkRegisterEmailReqBean(
            mail = RsaUtils.encryptData(email),
            password = EncryptUtils.encryptMD5ToString(password),
            deviceNumber = mDeviceService.dcDeviceId,
            deviceType = mDeviceService.deviceType,
            deviceOs = mDeviceService.deviceOs,
            mailCaptcha = captcha,
            realName = name,
            realCard = idCard
        )
        return Tasker.just {
            LoginEventDelegate.logLoginStart("emailLogin", false)
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkRegisterEmail(req)
        }.map { inf ->
            if (0 != inf.code) {
                throw ILoginHelper.UserCenterException(
                    inf.info,
                    inf.code
                )
            } else {
                // The data is passed on only when the code is 0, the same shape as in emailLogin.
                inf.data
            }
        }.map {
            ILoginService.UserInfo(
                it.uid,
                it.longeToken,
                false,
                "email",
                it.refreshToken
            ).also { info ->
                mUserService.updateLongeUserInfo(info)
            }
        }.taskMap {
            // The provider "email" and the freshly stored longe token feed the game login, exactly
            // as in emailLogin.
            mLoginHelper.thirdChannelOrSocialLogin(
                ISocialLoginService.UidAndToken(
                    "100", it.uid, it.token
                ), it.serviceProvider,
                true,
                true
            )
        }.map {
            LoginEventDelegate.logLoginSuccess()
            NotifyServiceHelper.notifyRegister(it, it.serviceProvider)
            ILoginService.UserInfo(
                it.uid,
                it.token,
                true,
                "email",
                it.refreshToken
            )
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            val errorString = Log.getStackTraceString(wrapper)
            LoginEventDelegate.logLoginError(errorString)
            // Fails with the wrapped error after logging its stack trace, like emailLogin.
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Only flag 0 needs a logged-in longe user; any other flag is allowed while logged out. For
     * example, flag 1 with no login sends the request with an empty token.
     */
    override fun resetPasswordByEmail(
        email: String,
        captcha: String,
        password: String,
        flag: Int
    ): ITask<AngryVoid> {
        if (flag == 0 && !mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkResetPasswordByEmailAndTypeReqBean(
                // 仅 flag 为 0 时携带当前 longeToken
                token = if (flag == 0) {
                    mUserService.longeToken
                } else {
                    ""
                },
                mail = RsaUtils.encryptData(email),
                mailCaptcha = captcha,
                mailType = 1,
                newPassword = EncryptUtils.encryptMD5ToString(password)
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkResetPasswordByEmailAndType(it)
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            }

            // 接口返回了新的 token 时更新本地保存的长链用户信息
            if (mUserService.isLongeUserLogin && !TextUtils.isEmpty(it.data.longeToken) && !TextUtils.isEmpty(it.data.refreshToken)) {
                mUserService.updateLongeUserInfo(
                    ILoginService.UserInfo(
                        mUserService.userId,
                        it.data.longeToken,
                        false,
                        "email",
                        it.data.refreshToken
                    )
                )
            }

            AngryVoid.instance
        }.retryWhen {
            // For flag 0 this refreshes on 342 like the other token-bound calls.
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            // Logged under email_3004 after wrapping.
            AKLogger.event("android_email", "email_3004", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Works on the game user, not the longe user: it needs a game login and sends the stored game
     * refresh token. The request is built once, eagerly, and there is no retryWhen.
     */
    override fun refreshUserToken(): ITask<ILoginService.UserInfo> {
        if (!mUserService.isGameUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        val gameUserInfo = mUserService.gameUserInfo
        val refreshToken = gameUserInfo.refreshToken
        val req =
            IUsercenterV4.UsercenterClientRefreshUserTokenReqBean(refreshToken = refreshToken)
        return Tasker.from(
            mV4UserCenterApi.usercenterClientRefreshUserToken(
                req = req
            ),
        ).map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(it.info, it.code)
            } else {
                it.data
            }
        }.map {
            // Only the user token is replaced; uid, tourist flag, provider and the old refresh
            // token are copied from the game info read before the call.
            ILoginService.UserInfo(
                gameUserInfo.uid,
                it.userToken,
                gameUserInfo.isTourist,
                gameUserInfo.serviceProvider,
                gameUserInfo.refreshToken
            ).also { _info ->
                mUserService.updateGameUserInfo(_info)
            }
        }.doOnError {
            // Failures go to doOnErrorForAccount without wrapping or event logging.
            mLoginHelper.doOnErrorForAccount(it)
        }.toTask()
    }

    /**
     * Has no login precheck: refreshLongeToken fails by itself when no refresh token is stored.
     * The renewed longe info then drives the game login with its stored tourist flag and provider.
     */
    override fun tokenLogin(): ITask<ILoginService.UserInfo> {
        return Tasker.just {
            // 开始token登录
            LoginEventDelegate.logLoginStart("tokenLogin", false)
        }.taskMap {
            refreshLongeToken()
        }.taskMap {
            mLoginHelper.thirdChannelOrSocialLogin(
                ISocialLoginService.UidAndToken(
                    "100", it.uid, it.token
                ),
                it.serviceProvider,
                it.isTourist,
                true
            )
        }.map {
            LoginEventDelegate.logLoginSuccess()
            // Runs only after a successful game login; with no push service injected, nothing is
            // disconnected.
            mPushService?.disconnectPush()
            ILoginService.UserInfo(it.uid, it.token, it.isTourist, it.serviceProvider, it.refreshToken)
        }.doOnError {
            // The first handler logs the raw, unwrapped error and passes it on; the second handler
            // then gives it to doOnErrorForAccount.
            val errorString = Log.getStackTraceString(it)
            LoginEventDelegate.logLoginError(errorString)
            Tasker.error(it)
        }.doOnError {
            mLoginHelper.doOnErrorForAccount(it)
        }.toTask()
    }

    /**
     * Always fails with ACCOUNT_PLATFORM_NOT_FOUND, whatever the platform, and sends no request.
     */
    override fun unBind(platform: String?): ITask<AngryVoid> {
        return Tasker.error(ACCOUNT_PLATFORM_NOT_FOUND.create())
    }

    /**
     * Needs a logged-in longe user and a social login service registered under the platform name;
     * if either is missing, it fails before any UI or network work.
     */
    override fun bind(platform: String?): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }

        val plugin = ServiceFinderProxy.findService(ISocialLoginService::class.java, platform)
            ?: return Tasker.error(ACCOUNT_PLATFORM_NOT_FOUND.create())

        // The platform login runs on the current activity through joinResults; its uid, token and
        // attach data become the bind request.
        return Tasker.from(
            BaseSocialLoginService.joinResults(mAndroidService, plugin) { plugin.login(mAndroidService.getActivity()) }
        ).map {
            // Built after the social login finishes, so longeToken is read at that point, and read
            // again when a 342 retry reruns the chain.
            IUsercenterV4.UsercenterClientSocialBindReqBean(
                longeToken = mUserService.longeToken,
                socialToken = it.token,
                socialUid = it.uid,
                deviceNumber = mDeviceService.dcDeviceId,
                other = it.attach,
                socialType = it.getLoginType(false)
            )
        }.taskMap {
            mV4UserCenterApi.usercenterClientSocialBind(
                req = it
            )
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            } else {
                AngryVoid.instance
            }
        }.retryWhen {
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            mLoginHelper.doOnErrorForAccount(it)
        }.toTask()
    }

    /**
     * Needs a current unregister user; the request sends the appeal token that
     * requestUserCenterUnregister saved, not the longe token, so there is no 342 refresh.
     */
    override fun revokeUnregisterAccount(): ITask<AngryVoid> {
        if (!mUserService.isCurrentUnregisterUser) {
            return Tasker.error(ACCOUNT_NOT_UNREGISTER.create())
        }
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkGameCancelCancellationUserReqBean(
                appealToken = mUserService.unregisterUserInfo.token,
                deviceId = mDeviceService.dcDeviceId,
                deviceType = mDeviceService.deviceType,
                deviceSystem = mDeviceService.deviceOs
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkGameCancelCancellationUser(
                it
            )
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            } else {
                // With longe info present, it is replaced by the uid and tokens returned here,
                // plus the tourist flag and provider from the unregister info, and user_id is
                // added to the payload. Otherwise the unregister info is cleared.
                val longeUserInfo = mUserService.longeUserInfo
                val eventMap = mutableMapOf<String, String>()
                val payloadJsonObject = JSONObject()

                // 有长链用户信息时更新，否则清除注销用户信息
                if (longeUserInfo != null) {
                    mUserService.updateLongeUserInfo(
                        ILoginService.UserInfo(
                            it.data.uid,
                            it.data.longeToken,
                            mUserService.unregisterUserInfo.isTourist,
                            mUserService.unregisterUserInfo.provider,
                            it.data.refreshToken
                        )
                    )
                    payloadJsonObject["user_id"] = it.data.uid
                } else {
                    mUserService.updateUnregisterUserInfo(null)
                }
                // The user_cancellation_cancel event with the device IP is sent in both branches.
                eventMap["event_name"] = "user_cancellation_cancel"
                payloadJsonObject["ip"] = mDeviceService.ipAddress
                eventMap["event_payload"] = payloadJsonObject.toJSONString()
                mBigDataMonitorService.doMonitor("client_sdk_event", eventMap)
                AngryVoid.instance
            }
        }.doOnError {
            mLoginHelper.doOnErrorForAccount(it)
        }.toTask()
    }


    /**
     * Needs a logged-in longe user. If the helper asks for a device check, the account's registry
     * device must match this device before cancellation is requested.
     */
    override fun unregisterAccount(): ITask<AngryVoid> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        return if (!mLoginHelper.isNeedCompareDeviceIdWhenUnregister()) {
            requestUserCenterUnregister()
        } else {
            Tasker.just {
                IUsercenterV4.UsercenterDcsdkGetUserInfoReqBean(
                    token = mUserService.longeToken
                )
            }.taskMap {
                mV4UserCenterApi.usercenterDcsdkGetUserInfo(
                    it
                )
            }.map {
                if (0 != it.code) {
                    throw ILoginHelper.UserCenterException(
                        it.info,
                        it.code
                    )
                } else {
                    // Example: dcDeviceId "A" against registryDevice "B", or a null
                    // registryDevice, throws DEVICE_MISMATCH, and requestUserCenterUnregister
                    // never runs.
                    if (!mDeviceService.dcDeviceId.equals(it.data.registryDevice)) {
                        throw ACCOUNT_UNREGISTER_DEVICE_MISMATCH.create()
                    } else {
                        AngryVoid.instance
                    }
                }
            }.taskMap {
                // requestUserCenterUnregister has its own retryWhen and error handler; the outer
                // ones here also cover the user-info lookup.
                requestUserCenterUnregister()
            }.retryWhen {
                checkIfShouldRefreshSDKToken(it)
            }.doOnError {
                mLoginHelper.doOnErrorForAccount(it)
            }.toTask()
        }
    }

    /**
     * Sends the cancellation with the current longe token. On success it saves the longe token,
     * provider and tourist flag as unregister info, which revokeUnregisterAccount later reads.
     */
    private fun requestUserCenterUnregister(): ITask<AngryVoid> {
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkGameCancellationUserReqBean(
                token = mUserService.longeToken
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkGameCancellationUser(
                req = it
            )
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            } else {
                // The event payload is built before the unregister info is saved, but it is sent
                // to monitoring only afterwards.
                val eventMap = mutableMapOf<String, String>()
                val payloadJsonObject = JSONObject()
                eventMap["event_name"] = "user_cancellation_start"
                payloadJsonObject["ip"] = mDeviceService.ipAddress
                payloadJsonObject["user_id"] = mUserService.userId
                eventMap["event_payload"] = payloadJsonObject.toJSONString()

                // 保存长链token用来申诉
                mUserService.updateUnregisterUserInfo(
                    IUserService.UnregisterUserInfo(
                        mUserService.longeUserInfo.token,
                        mUserService.longeUserInfo.serviceProvider,
                        mUserService.longeUserInfo.isTourist
                    )
                )
                mBigDataMonitorService.doMonitor("client_sdk_event", eventMap)
                AngryVoid.instance
            }
        }.retryWhen {
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            mLoginHelper.doOnErrorForAccount(it)
        }.toTask()
    }

    /**
     * Needs no login and uses no token; it returns the server's registered flag, and failures are
     * logged as email_3006.
     */
    override fun checkEmailIsBind(email: String): ITask<Boolean> {
        val req = IUsercenterV4.UsercenterDcsdkCheckMailBindedReqBean(
            mail = RsaUtils.encryptData(email),
            mailType = 1
        )
        return Tasker.from(
            mV4UserCenterApi.usercenterDcsdkCheckMailBinded(
                req = req
            ),
        ).map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(it.info, it.code)
            } else {
                it.data.registered
            }
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            AKLogger.event("android_email", "email_3006", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()
    }

    override fun getEmailListByDeviceId(deviceId: String): ITask<List<String>> {
        // Example: "" falls back to this device's dcDeviceId, while "X" is sent unchanged.
        val deviceIdParams = if (TextUtils.isEmpty(deviceId)) {
            mDeviceService.dcDeviceId
        } else {
            deviceId
        }
        val req = IUsercenterV4.UsercenterDcsdkMailListByDeviceIdReqBean(
            deviceNumber = deviceIdParams,
            appId = 1
        )
        return Tasker.from(mV4UserCenterApi.usercenterDcsdkMailListByDeviceId(req)).map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(it.info, it.code)
            } else {
                // The server's mail list is copied into a List before it is returned.
                it.data.mailList.toList()
            }
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            AKLogger.event("android_email", "email_3005", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Works locally and at once: it clears the cached user data without calling the server.
     */
    override fun deleteToken() {
        mUserService.cleanUserCache()
    }

    /**
     * Reads the account's social types and converts each new id to the old login type id with
     * MapUtils; a null list gives an empty list.
     */
    override fun getBindingList(): ITask<List<String>> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        return Tasker.just {
            IUsercenterV4.UsercenterDcsdkGetUserInfoReqBean(
                token = mUserService.longeToken
            )
        }.taskMap {
            mV4UserCenterApi.usercenterDcsdkGetUserInfo(
                req = it
            )
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            } else {
                val socialTypeList = it.data.socialTypeList
                if (socialTypeList != null) {
                    socialTypeList.map { i ->
                        MapUtils.newLoginTypeIdConvertToOld(
                            i
                        )
                    }
                } else {
                    Collections.emptyList()
                }
            }
        }.retryWhen {
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            mLoginHelper.doOnErrorForAccount(it)
        }.toTask()
    }

    /**
     * Maps the user-info response to UserInfoData; it has the same login check and 342 refresh as
     * the other token-bound queries, and failures are logged as email_3007.
     */
    override fun queryUserInfo(): ITask<UserInfoData> {
        if (!mUserService.isLongeUserLogin) {
            return Tasker.error(ACCOUNT_NOT_LOGIN.create())
        }
        return Tasker.just {
            //首先拿token
            IUsercenterV4.UsercenterDcsdkGetUserInfoReqBean(
                token = mUserService.longeToken
            )
        }.taskMap {
            //发请求
            mV4UserCenterApi.usercenterDcsdkGetUserInfo(
                req = it
            )
        }.map {
            if (0 != it.code) {
                throw ILoginHelper.UserCenterException(
                    it.info,
                    it.code
                )
            } else {
                val info = it.data

                // A null mail list gives a zero-length array instead of failing.
                val mails = info.mailInfoList.orEmpty()
                // The array has the same size as the list and the loop fills every index, so no
                // slot stays null despite the nullable type.
                val mailListNew = arrayOfNulls<UserInfoData.MailInfo>(mails.size)
                for (i in 0 until mails.size) {
                    mailListNew[i] =
                        UserInfoData.MailInfo(mails[i].mail, mails[i].mailType,)
                }

                //社交类型 id 转换为旧的登录类型 id
                val bingList = info.socialTypeList.orEmpty().map {
                    MapUtils.newLoginTypeIdConvertToOld(
                        it
                    )
                }

                //其它字段进行类型映射
                UserInfoData(
                    isExtraBonus = info.isExtraBonus,
                    isAdult = info.isAdult,
                    phone = info.phone,
                    email = info.email,
                    socialTypeList = bingList,
                    isPasswordSet = info.passwordSet,
                    mailInfoList = mailListNew,
                    registryType = info.registryType
                )
            }
        }.retryWhen {
            checkIfShouldRefreshSDKToken(it)
        }.doOnError {
            val wrapper = mLoginHelper.wrapperException(it)
            AKLogger.event("android_email", "email_3007", JSON.parseObject(DcEx.getDcExString(wrapper)))
            Tasker.error(wrapper)
        }.toTask()
    }

    /**
     * Fails at once with ACCOUNT_REFRESH_TOKEN_INVALID and code 808005 when no longe info or
     * refresh token is stored. Otherwise a fast login stores the new longe token and refresh
     * token, keeping the uid, tourist flag and provider. It has no error handler, so its callers
     * decide what happens on failure.
     */
    private fun refreshLongeToken(): ITask<ILoginService.UserInfo> {
        // 获取用户最近一次登录的渠道、uid、token、refreshToken
        val longeUserInfo = mUserService.longeUserInfo
        return if (longeUserInfo == null || TextUtils.isEmpty(longeUserInfo.refreshToken)) {
            Tasker.error(ACCOUNT_REFRESH_TOKEN_INVALID.create(null, 808005, "refresh token\u4e3a\u7a7a"))
        } else {
            Tasker.just {
                // Built inside the chain from the longe info captured before the call.
                IUsercenterV4.UsercenterClientFastLoginReqBean(
                    refreshToken = longeUserInfo.refreshToken,
                    deviceNumber = mDeviceService.dcDeviceId
                )
            }.taskMap {
                mV4UserCenterApi.usercenterClientFastLogin(it)
            }.map {
                if (it.code == 0) {
                    ILoginService.UserInfo(
                        longeUserInfo.uid,
                        it.data.longeToken,
                        longeUserInfo.isTourist,
                        longeUserInfo.serviceProvider,
                        it.data.refreshToken
                    ).also { _info ->
                        mUserService.updateLongeUserInfo(_info)
                    }
                } else {
                    throw ILoginHelper.UserCenterException(
                        it.info,
                        it.code,
                        JSON.toJSONString(it.data),
                        JSONObject().apply {
                            // A failure carries the stored provider and tourist flag, like the
                            // error in emailLogin.
                            put("longeProvider", longeUserInfo.serviceProvider)
                            put("longeTourist", longeUserInfo.isTourist)
                        }
                    )
                }
            }.toTask()
        }
    }

    /**
     * 用户中心返回 342 时刷新长链 token，否则直接返回错误
     */
    private fun checkIfShouldRefreshSDKToken(e: Throwable): ITask<ILoginService.UserInfo> {
        // Only a UserCenterException with code 342 triggers the refresh; other errors, such as
        // ACCOUNT_UNREGISTER_DEVICE_MISMATCH, are returned as they are. If the refresh itself
        // fails, the original 342 error is returned in place of the refresh error.
        return if (e is ILoginHelper.UserCenterException && 342 == e.code) {
            Tasker.from(refreshLongeToken()).doOnError {
                Tasker.error(e)
            }.toTask()
        } else {
            Tasker.error(e)
        }
    }
}
