/*
 * Reuses the addiction tips dialog's text and button handling, but with the realname tips layout,
 * the medium dialog type and page id page_049.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import com.dc.angry.plugin_lp_dianchu.R;

public class AddictionRealnameTipsDialog extends AddictionTipsDialog2 {
    public AddictionRealnameTipsDialog(int tipsType) {
        super(tipsType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_addiction_realname_tips;
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }

    @Override
    public String createPageId() {
        return "page_049";
    }
}
