/*
 * Shows a non-cancelable alert dialog that asks the user to agree or refuse, and returns the
 * choice as an ITask<Boolean>. createConsentTask wraps showConsentDialog so the task's IAwait is
 * handed to the dialog. The dialog builds its body as HTML from two string resources, puts a
 * PrivacyLinkSpan on the first occurrence of a match string and wires the two buttons. Each button
 * dismisses the dialog and then completes the IAwait with true for agree or false for reject.
 * InjectUtil fills protocolService when the object is first initialized.
 */
package com.dc.angry.plugin_ad

import android.app.AlertDialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.api.service.external.IProtocolService
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

object AdPrivacyDialog {

    @InjectSer(clazz = IProtocolService::class)
    var protocolService: IProtocolService? = null

    init {
        // Runs once, on first access to the object, so injection happens before any method here
        // runs.
        InjectUtil.inject(this)
    }

    /**
     * 点击 "同意" 的回调方法
     */
    private fun onAgreeClicked(dialog: AlertDialog, task: IAwait<Boolean>, view: View) {
        dialog.dismiss()                    // 关闭对话框
        // Completes the awaited result with true, which becomes the value of the task built by
        // createConsentTask.
        task.onSuccess(true)
    }

    /**
     * 点击 "拒绝" 的回调方法
     */
    private fun onRejectClicked(dialog: AlertDialog, task: IAwait<Boolean>, view: View) {
        dialog.dismiss()                    // 关闭对话框
        // Completes the awaited result with false, so a refusal still resolves the task rather
        // than leaving it pending.
        task.onSuccess(false)
    }

    /**
     * Renders the HTML into contentTextView and makes the first occurrence of the match string
     * clickable. If the string is absent, the text is shown without a span. The view must contain
     * contentTextView, or the !! throws.
     */
    private fun setHtmlContentWithLink(
        context: Context,
        view: View,
        content: String,
    ) {
        val contentTextView: TextView = view.findViewById<TextView>(R.id.contentTextView)!!
        val spannableStringBuilder = SpannableStringBuilder(HtmlCompat.fromHtml(content, 0))
        val matchExpression = context.resources.getString(R.string.ad_dialog_privacy_match)
        // Searches the parsed text, so the match string must appear in the rendered text and not
        // in the HTML markup. Only the first occurrence gets the span.
        val startIndex = spannableStringBuilder.indexOf(matchExpression)
        if (startIndex != -1) {
            // 创建自定义 ClickableSpan
            val clickableSpan = PrivacyLinkSpan(contentTextView, spannableStringBuilder, context)
            spannableStringBuilder.setSpan(
                clickableSpan,
                startIndex,
                startIndex + matchExpression.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        contentTextView.text = spannableStringBuilder
        // LinkMovementMethod lets the TextView pass taps to the ClickableSpan. Without it the span
        // would not react to clicks.
        contentTextView.movementMethod = LinkMovementMethod.getInstance()
        contentTextView.highlightColor = ContextCompat.getColor(context, R.color.ad_dialog_link_background)
    }

    public fun createConsentTask(context: Context): ITask<Boolean> {
        // The hook lambda hands showConsentDialog the IAwait whose onSuccess, called from a button
        // handler, supplies the task's Boolean result.
        return Tasker.empty<Unit>().hookMap { t, task -> showConsentDialog(context, t, task) }
            .toTask()
    }

    public fun showConsentDialog(context: Context, t: Unit?, task: IAwait<Boolean>) {
        val builder = AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.ad_dialog_select_consent, null)
        val firstKey = context.resources.getString(R.string.ad_dialog_personalized_content_first)
        val secondKey = context.resources.getString(R.string.ad_dialog_personalized_content_second)
        // Eight &nbsp; entities indent the first paragraph, and two <br> tags separate it from the
        // second. HtmlCompat turns them into spaces and line breaks.
        val nbsp = "&nbsp;".repeat(8)
        val br = "<br>".repeat(2)
        val dialogContent = nbsp + firstKey + br + secondKey
        setHtmlContentWithLink(context, dialogView, dialogContent)
        // Not cancelable, so back presses and outside taps leave the dialog open and only the
        // buttons decide the result.
        val alertDialog = builder.setCancelable(false).setView(dialogView).create()
        alertDialog.window?.setBackgroundDrawableResource(R.drawable.ad_shape_rounded_dialog)

        // 获取对话框内的 "拒绝" 和 "同意" 按钮，并为它们设置点击事件监听器
        dialogView.findViewById<Button>(R.id.rejectButton)!!.setOnClickListener { onRejectClicked(alertDialog, task, it) }
        dialogView.findViewById<Button>(R.id.agreeButton)!!.setOnClickListener { onAgreeClicked(alertDialog, task, it) }
        alertDialog.show()
    }

}
