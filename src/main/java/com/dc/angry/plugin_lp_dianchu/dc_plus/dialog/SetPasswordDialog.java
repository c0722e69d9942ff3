/*
 * Pairs PlusSetPasswordPresenter with the base MVP dialog without filling any of its hooks. It
 * returns layout id 0 and a null page id, has empty view, listener and data setup, and does
 * nothing with responses. How it behaves when shown rests entirely on BaseMvpDialog.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusSetPasswordBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusSetPasswordPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;

public class SetPasswordDialog extends BaseMvpDialog<PlusSetPasswordPresenter, PlusSetPasswordBean> {
    @Override
    public PlusSetPasswordPresenter createPresenter() {
        return new PlusSetPasswordPresenter();
    }

    @Override
    public void handleResponse(ResponseBean<PlusSetPasswordBean> bean) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public String createPageId() {
        return null;
    }
}
