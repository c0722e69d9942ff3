package com.dc.angry.abstraction.impl.log.operator

import android.util.Log
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.base.ex.IBusinessCodeException

/**
 * Login events, logged under "android_login". Every event carries the provider given to
 * logLoginStart and the time passed since then.
 */
object LoginEventDelegate {
    private var mLoginStartTime: Long = 0
    private var mServiceProvider: String? = null

    private fun logEvent(actionId: String, extra: Map<String, Any?> = emptyMap()) {
        val info = HashMap<String, Any?>(extra)
        info["provider"] = mServiceProvider
        info["duration"] = System.currentTimeMillis() - mLoginStartTime
        AKLogger.event("android_login", actionId, info)
    }

    /**
     * Starts a login flow; the following events are timed from here.
     */
    @JvmStatic
    fun logLoginStart(serviceProvider: String?, isThirdLoginType: Boolean) {
        mLoginStartTime = System.currentTimeMillis()
        mServiceProvider = serviceProvider
        logEvent("login_start", mapOf("is_third_login_type" to isThirdLoginType))
    }

    @JvmStatic
    fun logLoginThirdStart() {
        logEvent("login_third_start")
    }

    @JvmStatic
    fun logLoginThirdSuccess(uid: String?) {
        logEvent("login_third_success", mapOf("uid" to uid))
    }

    /**
     * tag and type name the failing step where the caller knows it, e.g. "dc_login_error" and
     * "phone_psw".
     */
    @JvmStatic
    fun logLoginThirdError(detail: String?, tag: String? = null, type: String? = null) {
        logEvent("login_third_error", mapOf("detail" to detail, "tag" to tag, "type" to type))
    }

    /**
     * isSwitchAccount is true when the SDK reported a new login after a logout.
     */
    @JvmStatic
    fun logLoginHelpStart(isSwitchAccount: Boolean) {
        logEvent("login_help_start", mapOf("is_switch_account" to isSwitchAccount))
    }

    @JvmStatic
    fun logLoginHelpSuccess(isSwitchAccount: Boolean, uid: String?) {
        logEvent("login_help_success", mapOf("is_switch_account" to isSwitchAccount, "uid" to uid))
    }

    @JvmStatic
    fun logLoginSuccess() {
        logEvent("login_success")
    }

    @JvmStatic
    fun logLoginError(detail: String?) {
        logEvent("login_error", mapOf("detail" to detail))
    }

    @JvmStatic
    fun logUserStateLogoutListener() {
        logEvent("login_user_logout")
    }

    @JvmStatic
    fun logLoginAntiStart() {
        logEvent("login_anti_start")
    }

    @JvmStatic
    fun logLoginAntiSuccess() {
        logEvent("login_anti_success")
    }

    /**
     * Errors that carry no business code are logged with code -1.
     */
    @JvmStatic
    fun logLoginAntiErr(e: Throwable) {
        val code = if (e is IBusinessCodeException) e.code else -1
        logEvent("login_anti_error", mapOf("code" to code, "detail" to Log.getStackTraceString(e)))
    }
}
