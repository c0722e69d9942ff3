package com.dc.angry.abstraction.impl.login

/**
 * A channel's own login: the helper logs in with isChannel true, so a logout of the SDK ends the
 * account as well.
 */
abstract class BaseChannelLoginService : BaseLoginService(true)
