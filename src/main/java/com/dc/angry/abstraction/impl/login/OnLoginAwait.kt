package com.dc.angry.abstraction.impl.login

import android.util.Log
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.base.proxy.IUserStateListener
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.api.IDisposable

/**
 * Ends an account switch that the SDK reported after a logout. A success tells every listener of
 * the login service the new user; a failure goes back to the SDK listener as a logout, so the game
 * is left logged out and the next SDK login is again taken as a switch.
 */
internal class OnLoginAwait(
    private val loginService: BaseLoginService,
    private val sdkListener: IUserStateListener
) : IAwait<ILoginService.UserInfo> {

    override fun onSubscribe(disposable: IDisposable) {}

    override fun onSuccess(userInfo: ILoginService.UserInfo) {
        loginService.currentLogout = false
        val token = IUserStateListener.AccessToken(
            userInfo.uid,
            userInfo.token,
            userInfo.refreshToken,
            loginService.serviceProvider,
            null,
            userInfo.isTourist
        )
        loginService.listeners.forEach { it.onLogin(token) }
    }

    override fun onError(e: Throwable) {
        LoginEventDelegate.logLoginError(Log.getStackTraceString(e))
        sdkListener.onLogout(ILoginService.DEFAULT_TYPE)
    }
}
