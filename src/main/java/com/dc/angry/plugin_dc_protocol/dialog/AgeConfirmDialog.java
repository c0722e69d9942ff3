/*
 * Shows an age check in the shared home-page layout: the title comes from a string resource and
 * the content string is formatted with the given age. Either button takes the dialog off the
 * DialogUtils stack and then passes the answer to the listener: true for agree, false for refuse.
 */
package com.dc.angry.plugin_dc_protocol.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.plugin_dc_protocol.IShowListener;
import com.dc.angry.plugin_dc_protocol.base.BaseDialog;

/**
 * Asks the user to confirm the given minimum age; agree answers true, refuse false.
 */
public class AgeConfirmDialog extends BaseDialog {
    private final int age;
    private final IShowListener listener;

    public AgeConfirmDialog(Activity activity, int age, IShowListener listener) {
        super(activity);
        this.age = age;
        this.listener = listener;
    }

    @Override
    public int getContentView() {
        // Reuses the home-page layout, so that layout must hold the title, content, agree and
        // refuse views looked up below.
        return R.layout.dc_protocol_dialog_home;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        setText(contentView.findViewById(R.id.dc_protocol_title), R.string.dc_protocol_age_confirm_title);
        TextView content = contentView.findViewById(R.id.dc_protocol_content);
        // The age is passed as the format argument of the content string resource.
        content.setText(getResources().getString(R.string.dc_protocol_age_confirm_content, age));
    }

    @Override
    public void initEvent() {
        contentView.findViewById(R.id.dc_protocol_agree).setOnClickListener(v -> answer(true));
        contentView.findViewById(R.id.dc_protocol_refuse).setOnClickListener(v -> answer(false));
    }

    /**
     * Dismisses before calling the listener, so this dialog is already off the stack when the
     * listener runs, for example if it opens another dialog.
     */
    private void answer(boolean isAccept) {
        DialogUtils.getInstance().dismissDialog(this);
        listener.onSuccess(isAccept);
    }
}
