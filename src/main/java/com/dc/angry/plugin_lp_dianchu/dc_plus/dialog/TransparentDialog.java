/*
 * A dialog with no content of its own that inflates the transparent layout with the MyDialog
 * style. Its init hooks are empty, and it returns false from both shouldDismissOtherDialogs and
 * shouldNotifyFocus.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseDialog2;

/**
 * 透明弹框
 */
public class TransparentDialog extends BaseDialog2 {
    public TransparentDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    public int getLayoutId() {
        return com.dc.angry.api.R.layout.dc_dialog_transparent;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public boolean shouldNotifyFocus() {
        return false;
    }
}
