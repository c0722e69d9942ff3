package com.dc.angry.abstraction

import android.content.Intent
import com.dc.angry.base.arch.action.Action1

/**
 * Carries launch parameters from outside the game: how StartupActivity brings back a running
 * game (the launcher model) and the deep link it was opened with.
 */
class ThirdParamsCallHelp private constructor() {

    companion object {
        @JvmStatic
        val instance: ThirdParamsCallHelp by lazy { ThirdParamsCallHelp() }
    }

    /** 1 passes a deep link to a running game, 2 clears the activities above it, else a plain start. */
    var launcherModel: Int = 0

    /** The deep link the app was last opened with. */
    var deepLinkData: String? = null
        private set

    /** Gets each deep link handed to a running game. */
    var deepLinkListener: Action1<String>? = null

    fun deepLinkDataListener(intent: Intent) {
        val data = intent.dataString ?: return
        deepLinkData = data
        deepLinkListener?.call(data)
    }
}
