package com.dc.angry.abstraction.impl.login

/**
 * A social platform's login: the helper logs in with isChannel false, so a logout of the SDK ends
 * only the game's login.
 */
abstract class BaseSocialLoginService : BaseLoginService(false)
