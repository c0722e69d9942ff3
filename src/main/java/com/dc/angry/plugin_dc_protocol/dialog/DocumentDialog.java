package com.dc.angry.plugin_dc_protocol.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.plugin_dc_protocol.base.BaseDialog;
import com.dc.angry.plugin_dc_protocol.spanner.Spanner;

/**
 * One protocol document, its HTML rendered by the Spanner. The translucent page floats over the
 * game; the other one covers the whole window (over the user center). Back or close shuts it.
 */
public class DocumentDialog extends BaseDialog {
    private final int titleRes;
    private final String html;
    private final boolean translucent;

    public DocumentDialog(Activity activity, int titleRes, String html, boolean translucent) {
        super(activity);
        this.titleRes = titleRes;
        this.html = html;
        this.translucent = translucent;
    }

    @Override
    public int getContentView() {
        return R.layout.dc_protocol_dialog_document;
    }

    @Override
    public Builder getBuilder() {
        return translucent ? super.getBuilder() : new Builder().interceptBackPressed(false);
    }

    @Override
    public boolean interceptBackPressed() {
        return false;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        setText(contentView.findViewById(R.id.dc_protocol_title), titleRes);
        TextView content = contentView.findViewById(R.id.dc_protocol_content);
        content.setText(new Spanner().fromHtml(html));
    }

    @Override
    public void initEvent() {
        contentView.findViewById(R.id.dc_protocol_close).setOnClickListener(v -> DialogUtils.getInstance().dismissDialog(this));
    }
}
