package com.dc.angry.plugin_lp_wechat.login

import com.dc.angry.api.service.external.ISocialLoginService.UidAndToken
import com.dc.angry.base.arch.manager.AbstractAwaitManager

/**
 * Holds the awaits of the WeChat logins until the entry activity reports WeChat's answer.
 */
internal class LoginAwaitManagerImpl : AbstractAwaitManager<UidAndToken>()
