package com.dc.angry.plugin_ad

import android.content.Context
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * The privacy-policy link of the personalized-ads dialog: a click opens the privacy policy
 * through IProtocolService, when one is registered.
 */
class PrivacyLinkSpan(
    private val textView: TextView,
    private val text: SpannableStringBuilder,
    context: Context,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // LinkMovementMethod leaves the link selected; dropping the selection clears its highlight.
        Selection.removeSelection(text)
        textView.text = text
        AdPrivacyDialog.protocolService?.showPrivacyPolicy()
    }
}
