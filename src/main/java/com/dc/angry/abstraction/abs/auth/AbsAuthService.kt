/*
 * Caches the last real-name result and answers queryAuthenticateState from it once it is verified,
 * otherwise asking the subclass's queryThirdAuthInfo.
 */
package com.dc.angry.abstraction.abs.auth

import com.dc.angry.api.service.external.IAuthenticateService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

abstract class AbsAuthService : IAuthenticateService {

    // 缓存变量
    var mRealnameInfo: IAuthenticateService.RealNameInfo? = null

    override fun queryAuthenticateState(): ITask<IAuthenticateService.RealNameInfo> {

        mRealnameInfo?.let {
            // An unverified cached result is ignored, so each call queries again until a verified
            // result is stored.
            if (it.isVerify) return Tasker.success(it)
        }

        return Tasker.from(queryThirdAuthInfo()).hookMap { realNameInfo, await ->
            mRealnameInfo = realNameInfo
            // Whatever comes back is cached, verified or not, before being passed on.
            await.onSuccess(realNameInfo)
        }.toTask()
    }

    /**
     * AbsAuthService 为了查询三方实名信息
     */
    abstract fun queryThirdAuthInfo(): ITask<IAuthenticateService.RealNameInfo>
}
