package com.dc.angry.abstraction.impl.login

import com.dc.angry.api.interfaces.ISocialLifecycle
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.api.service.external.ISocialLoginService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

/**
 * A social platform's login: the helper logs in with isChannel false, so a logout of the SDK ends
 * only the game's login. While its own login runs, the game activity's results go to the social
 * service's ISocialLifecycle (the login dialogs hand them over on their own path).
 */
abstract class BaseSocialLoginService : BaseLoginService(false) {

    override fun login(): ITask<ILoginService.UserInfo> = joinResults(mAndroidService, socialLoginService) { super.login() }

    companion object {
        /** Runs task with the game activity's results going to social's ISocialLifecycle until it ends. */
        @JvmStatic
        fun <T> joinResults(android: IAndroidService, social: ISocialLoginService, task: () -> ITask<T>): ITask<T> {
            var leave: Action0? = null
            return Tasker.just {
                leave = android.getLifeCycle().onActivityResult.subscribe { result ->
                    (ServiceFinderProxy.revertService<Any>(social) as? ISocialLifecycle)
                        ?.onActivityResult(android.getActivity(), result.item1, result.item2, result.item3)
                }
            }
                .taskMap { task() }
                .map {
                    leave?.call()
                    it
                }
                .doOnError {
                    leave?.call()
                    Tasker.error<T>(it)
                }
                .toTask()
        }
    }
}
