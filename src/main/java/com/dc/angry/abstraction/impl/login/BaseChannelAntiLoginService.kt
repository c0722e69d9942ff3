/*
 * Adds an anti-addiction step to channel logins by overriding afterThirdLogin. The server login
 * result is authenticated, and its uid and verification flag go to AntiAddictionManager before the
 * same result continues. Subclasses supply authenticateService, and the restart callback relies on
 * the inherited login().
 */
package com.dc.angry.abstraction.impl.login

import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate
import com.dc.angry.api.service.external.IAuthenticateService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAuthenticateInnerService
import com.dc.angry.api.service.internal.IEventInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.TaskUtil
import com.dc.plugin_extra_antiaddiction.AntiAddictionManager

abstract class BaseChannelAntiLoginService : BaseChannelLoginService() {
    lateinit var mEventService: IEventInnerService

    override fun afterThirdLogin(loginResultInfo: ILoginHelper.LoginResultInfo): ITask<ILoginHelper.LoginResultInfo> {
        return Tasker.just(loginResultInfo)
            .map {
                LoginEventDelegate.logLoginAntiStart()
                it
            }
            .taskMap {
                // authenticate receives the original loginResultInfo, which is the same value as
                // it; combine pairs the authentication result as item1 with the login result as
                // item2.
                TaskUtil.combine(
                    authenticateService.authenticate(loginResultInfo),
                    it
                )
            }
            .map {
                // The callback given to the time-limit check starts the whole login() flow again
                // and awaits it through Tasker.StubAwait, instead of feeding it into this task.
                AntiAddictionManager.getInstance().dealDcTimeLimit(it.item2.uid,
                    it.item1.isVerify) { login().await(Tasker.StubAwait()) }
                it.item2
            }
            .map {
                LoginEventDelegate.logLoginAntiSuccess()
                it
            }
            .doOnError {
                // An AuthEx is logged and swallowed, so the task resolves with the unchanged login
                // result and failed authentication does not fail the login; any other error is
                // logged and passed on.
                if (it is IAuthenticateService.AuthEx) {
                    LoginEventDelegate.logLoginAntiErr(it)
                    Tasker.success<ILoginHelper.LoginResultInfo>(loginResultInfo)
                } else {
                    LoginEventDelegate.logLoginAntiErr(it)
                    Tasker.error<ILoginHelper.LoginResultInfo>(it)
                }
            }
            .toTask()
    }

    abstract val authenticateService: IAuthenticateInnerService
}
