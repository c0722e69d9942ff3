/*
 * Pairs PlusSocialQuickLoginPresenter with the base MVP dialog and sets only the small dialog
 * type. The layout id is 0, the page id is null, view, listener and data setup are empty, and
 * responses are ignored. Any behavior when shown comes from BaseMvpDialog.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusSocialQuickLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusSocialQuickLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;

public class SocialQuickLoginDialog extends BaseMvpDialog<PlusSocialQuickLoginPresenter, PlusSocialQuickLoginBean> {
    @Override
    public PlusSocialQuickLoginPresenter createPresenter() {
        return new PlusSocialQuickLoginPresenter();
    }

    @Override
    public void handleResponse(ResponseBean<PlusSocialQuickLoginBean> bean) {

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
    public int getDialogType() {
        return TYPE_SMALL;
    }

    @Override
    public String createPageId() {
        return null;
    }
}
