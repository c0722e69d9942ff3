/*
 * Reduces the SDK's user-info listener to one String callback: a JSON completion passes its
 * nickname field, and cancel, error, warning or a null or non-JSON result pass an empty string.
 */
package com.dc.angry.plugin_l_qq

import com.dc.angry.utils.log.Agl
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

internal class NicknameCallback(private val callback: (String) -> Unit): IUiListener {
    override fun onCancel() {
        callback.invoke("")
    }

    override fun onComplete(p0: Any?) {
        if (p0 == null || p0 !is JSONObject) {
            callback.invoke("")
        } else {
            callback.invoke(p0.optString("nickname", ""))
        }
    }

    override fun onError(p0: UiError?) {
        Agl.d(p0?.errorMessage)
        callback.invoke("")
    }

    override fun onWarning(p0: Int) {
        callback.invoke("")
    }
}
