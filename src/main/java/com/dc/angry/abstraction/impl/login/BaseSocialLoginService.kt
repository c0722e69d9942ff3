package com.dc.angry.abstraction.impl.login

import com.dc.angry.api.interfaces.ISocialLifecycle
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.ILoginService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

/**
 * A social platform's login: the helper logs in with isChannel false, so a logout of the SDK ends
 * only the game's login. While its own login runs, the game activity's results go to the social
 * service's ISocialLifecycle (the login dialogs hand them over on their own path).
 */
abstract class BaseSocialLoginService : BaseLoginService(false) {

    @Volatile
    private var loginRunning = false
    private var resultsJoined = false

    override fun login(): ITask<ILoginService.UserInfo> {
        if (!resultsJoined) {
            resultsJoined = true
            mAndroidService.getLifeCycle().onActivityResult.subscribe { result ->
                if (loginRunning) {
                    (ServiceFinderProxy.revertService<Any>(socialLoginService) as? ISocialLifecycle)
                        ?.onActivityResult(mAndroidService.getActivity(), result.item1, result.item2, result.item3)
                }
            }
        }
        return Tasker.just { loginRunning = true }
            .taskMap { super.login() }
            .map {
                loginRunning = false
                it
            }
            .doOnError {
                loginRunning = false
                Tasker.error<ILoginService.UserInfo>(it)
            }
            .toTask()
    }
}
