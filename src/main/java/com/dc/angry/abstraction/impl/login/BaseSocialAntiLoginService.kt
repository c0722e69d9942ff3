/*
 * Adds an anti-addiction step to social logins by overriding afterThirdLogin. The login result is
 * authenticated, and its uid and verification flag are handed to AntiAddictionManager before the
 * same result continues. Subclasses supply authenticateService.
 */
package com.dc.angry.abstraction.impl.login

import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.api.service.external.IAuthenticateService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAuthenticateInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.TaskUtil
import com.dc.plugin_extra_antiaddiction.AntiAddictionManager

abstract class BaseSocialAntiLoginService : BaseSocialLoginService() {

    override fun afterThirdLogin(loginResultInfo: ILoginHelper.LoginResultInfo): ITask<ILoginHelper.LoginResultInfo> {
        return Tasker.just(loginResultInfo)
            .map {
                LoginEventDelegate.logLoginAntiStart()
                it
            }
            .taskMap {
                // The authentication result becomes item1 and the unchanged login result becomes
                // item2.
                TaskUtil.combine(
                    authenticateService.authenticate(loginResultInfo),
                    it
                )
            }
            .map {
                // The restart callback reruns the inherited login() and awaits it with
                // Tasker.StubAwait, outside this task's result.
                AntiAddictionManager.getInstance().dealDcTimeLimit(it.item2.uid,
                    it.item1.isVerify) { login().await(Tasker.StubAwait()) }
                it.item2
            }
            .map {
                LoginEventDelegate.logLoginAntiSuccess()
                it
            }
            .doOnError {
                // Authentication failures (AuthEx) are logged and replaced by a success carrying
                // the original result; other errors are logged and kept as errors.
                if (it is IAuthenticateService.AuthEx) {
                    LoginEventDelegate.logLoginAntiErr(it)
                    Tasker.success<ILoginHelper.LoginResultInfo>(loginResultInfo)
                } else {
                    LoginEventDelegate.logLoginAntiErr(it)
                    Tasker.error<ILoginHelper.LoginResultInfo>(it)
                }
            }.toTask()
    }

    abstract val authenticateService: IAuthenticateInnerService
}
