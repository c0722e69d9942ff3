/*
 * Runs the shared third-party login sequence and bridges the social SDK's user-state callbacks to
 * registered listeners. login() chains start events, the SDK login on the current activity, the
 * helper's server login, the afterThirdLogin hook and the mapping to UserInfo, then sends an end
 * notification. Subclasses supply serviceProvider, sender and socialLoginService and may override
 * the two hooks. The lateinit services must be assigned before login or listener registration is
 * used. All registered listeners share one SDK subscription, opened with the first listener and
 * closed with the last.
 */
package com.dc.angry.abstraction.impl.login

import android.util.Log
import com.dc.angry.abstraction.helper.NotifyServiceHelper
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.proxy.IUserStateListener
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

/**
 * isChannel is passed unchanged to thirdChannelOrSocialLogin and thirdChannelLogout.
 */
abstract class BaseLoginService(val isChannel: Boolean) : ILoginService {

    lateinit var mLoginHelper: ILoginHelper

    lateinit var mNotifyService: INotifyService

    lateinit var mAndroidService: IAndroidService

    lateinit var mUserService: IUserService

    /**
     * Set to true by the SDK logout callback; while it is false, SDK onLogin callbacks are only
     * printed and do not log in again.
     */
    internal var currentLogout = false

    /**
     * Duplicates are kept, and each disposer removes a single occurrence.
     */
    val listeners: MutableList<IUserStateListener> = ArrayList()

    /**
     * Disposer of the SDK subscription; it is non-null only while listeners is non-empty.
     */
    private var disposable: Action0? = null

    open fun afterLoginFailed(throwable: Throwable) {}

    /**
     * The default hook sends the register notification and passes the result on unchanged; an
     * override replaces this unless it calls super.
     */
    open fun afterThirdLogin(loginResultInfo: ILoginHelper.LoginResultInfo): ITask<ILoginHelper.LoginResultInfo> {
        NotifyServiceHelper.notifyRegister(loginResultInfo, loginResultInfo.serviceProvider)
        return Tasker.success(loginResultInfo)
    }

    override fun login(): ITask<ILoginService.UserInfo> {
        return Tasker.just {
                //获取服务名称
                val serviceProvider = serviceProvider
                val thirdLoginType = mLoginHelper.isThirdLoginType()
                LoginEventDelegate.logLoginStart(serviceProvider, thirdLoginType)
                mNotifyService.notify(
                    "social_login_start",
                    sender,
                    null
                )
                Unit
            }
            .taskMap {
                LoginEventDelegate.logLoginThirdStart()
                socialLoginService.login(mAndroidService.getActivity())
            }
            .map {
                LoginEventDelegate.logLoginThirdSuccess(it?.uid)
                it
            }
            .doOnError(ISocialLoginService.SocialEx::class.java) {
                LoginEventDelegate.logLoginThirdError(Log.getStackTraceString(it))
                Tasker.error<ISocialLoginService.UidAndToken>(it)
            }
            .map {
                LoginEventDelegate.logLoginHelpStart(false)
                it
            }
            .taskMap {
                mLoginHelper.thirdChannelOrSocialLogin(
                    it,
                    serviceProvider,
                    socialLoginService.isTourist,
                    isChannel
                )
            }
            .map {
                LoginEventDelegate.logLoginHelpSuccess(false, it?.uid)
                it
            }
            .taskMap { afterThirdLogin(it) }
            .map {
                ILoginService.UserInfo(
                    it.uid,
                    it.token,
                    it.isTourist,
                    it.serviceProvider,
                    it.refreshToken
                )
            }
            .map {
                LoginEventDelegate.logLoginSuccess()
                mNotifyService.notify(
                    "social_login_end",
                    sender,
                    null
                )
                it
            }
            .doOnError {
                afterLoginFailed(it)
                LoginEventDelegate.logLoginError(Log.getStackTraceString(it))
                mLoginHelper.doOnErrorForLogin(it)
            }
            .toTask()
    }

    override fun logout() {
        socialLoginService.logout(mAndroidService.getActivity())
    }

    override fun registerUserStateListener(listener: IUserStateListener): Action0 {
        // The first listener opens the SDK subscription and later ones share it. Example:
        // registering A then B opens one subscription; disposing A keeps it, and disposing B calls
        // the disposer and clears it.
        if (listeners.size == 0) {
            disposable = socialLoginService.registerUserStateListener(object : IUserStateListener {
                override fun onLogin(token: IUserStateListener.AccessToken) {
                    // The result of this repeated login goes to OnLoginAwait, together with this
                    // service and the bridge listener, not to the registered listeners.
                    if (currentLogout) {
                        LoginEventDelegate.logLoginHelpStart(true)
                        Tasker.just(
                            ISocialLoginService.UidAndToken(
                                token.loginType,
                                token.uid,
                                token.token,
                            )
                        )
                            .taskMap {
                                mLoginHelper.thirdChannelOrSocialLogin(
                                    it,
                                    serviceProvider,
                                    socialLoginService.isTourist,
                                    isChannel
                                )
                            }
                            .map {
                                LoginEventDelegate.logLoginHelpSuccess(true, it.uid)
                                it
                            }
                            .taskMap { afterThirdLogin(it) }
                            .map {
                                ILoginService.UserInfo(
                                    it.uid,
                                    it.token,
                                    it.isTourist,
                                    it.serviceProvider,
                                    it.refreshToken
                                )
                            }
                            .doOnError {
                                LoginEventDelegate.logLoginError(Log.getStackTraceString(it))
                                mLoginHelper.doOnErrorForLogin(it)
                            }
                            .await(OnLoginAwait(this@BaseLoginService, this))
                    } else {
                        println("非切换账号")
                    }
                }

                override fun onLogout(type: Int) {
                    // The flag is set before the helper and each registered listener hear of the
                    // logout, so the next SDK onLogin runs the helper login.
                    currentLogout = true
                    mLoginHelper.thirdChannelLogout(isChannel)
                    LoginEventDelegate.logUserStateLogoutListener()
                    listeners.forEach {
                        it.onLogout(type)
                    }
                }
            })
        }
        listeners.add(listener)
        // When the last listener is removed, the subscription is disposed and the disposer
        // dropped, so a later registration opens a fresh one.
        return Action0 {
            listeners.remove(listener)
            if (listeners.size == 0) {
                disposable?.call()
                disposable = null
            }
        }
    }

    abstract val serviceProvider: String

    abstract val sender: String

    abstract val socialLoginService: ISocialLoginService
}
