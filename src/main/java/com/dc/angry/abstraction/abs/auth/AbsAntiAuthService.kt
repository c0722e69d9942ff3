/*
 * Runs the real-name check in two steps: the subclass's platformAuthenticate, then an upload of
 * its result through mLoginHelper. The platform result is cached in mRealnameInfo before the
 * upload starts. Failures from either step are converted into IAuthenticateService auth errors.
 */
package com.dc.angry.abstraction.abs.auth

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.external.IAuthenticateService
import com.dc.angry.api.service.helper.ILoginHelper
import com.dc.angry.api.service.internal.IAuthenticateInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.TaskUtil

abstract class AbsAntiAuthService : AbsAuthService(), IAuthenticateInnerService {

    /**
     * Must be assigned before authenticate is called, otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLoginHelper: ILoginHelper

    /**
     * 防沉迷实名认证步骤
     * 1. 平台认证
     * 2. 上传数据（存数据）
     */
    override fun authenticate(loginResultInfo: ILoginHelper.LoginResultInfo): ITask<IAuthenticateService.RealNameInfo> {
        return Tasker.from(platformAuthenticate(loginResultInfo)).taskMap {
            // Cached before uploading, so a failed upload still leaves the platform result for
            // queryAuthenticateState.
            mRealnameInfo = it
            TaskUtil.replace(
                mLoginHelper.uploadAuthInfo(
                    it.isVerify,
                    it.realNameType,
                    it.age,
                    loginResultInfo
                ),
                mRealnameInfo
            )
        }.doOnError {
            // Gateway errors keep their code and describer, user center errors keep their code and
            // userMessage, and anything else becomes AUTHENTICATE_UNKNOWN.
            Tasker.error(
                when (it) {
                    is IBaseGatewayService.GatewayEx -> IAuthenticateService.AuthExFactory.AUTHENTICATE_GATEWAY_ERROR.create(
                        it,
                        it.code,
                        it.describer
                    )
                    is ILoginHelper.UserCenterException -> IAuthenticateService.AuthExFactory.AUTHENTICATE_UCENTER_ERROR.create(
                        it,
                        it.code,
                        it.userMessage
                    )
                    else -> IAuthenticateService.AuthExFactory.AUTHENTICATE_UNKNOWN.create(it)
                }
            )
        }.toTask()
    }

    abstract fun platformAuthenticate(loginResultInfo: ILoginHelper.LoginResultInfo): ITask<IAuthenticateService.RealNameInfo>
}
