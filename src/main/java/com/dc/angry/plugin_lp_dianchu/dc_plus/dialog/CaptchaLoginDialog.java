/*
 * Declares a medium-sized dialog typed to CaptchaLoginPresenter and PlusCaptchaLoginBean
 * responses, creating a new presenter on each createPresenter call.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusCaptchaLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.CaptchaLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;

public class CaptchaLoginDialog extends BaseMvpDialog<CaptchaLoginPresenter, PlusCaptchaLoginBean> {
    @Override
    public CaptchaLoginPresenter createPresenter() {
        return new CaptchaLoginPresenter();
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }

    @Override
    public void handleResponse(ResponseBean<PlusCaptchaLoginBean> responseBean) {

    }

    @Override
    public int getLayoutId() {
        // Layout id 0 and a null page id are returned, and the view, listener, data and response
        // hooks are all empty, so the dialog shows and reacts to nothing of its own.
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
