/*
 * Declares a repeat-account tip page whose hooks do nothing yet. It creates an
 * AccountRepeatTipPresenter and reports medium size, but returns layout id 0 and a null page id,
 * binds no views, sets no listeners and ignores every response.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusAccountRepeatTipBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.AccountRepeatTipPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;

/**
 * 游戏重复账号提示页面
 */
public class AccountRepeatTipDialog extends BaseMvpDialog<AccountRepeatTipPresenter, PlusAccountRepeatTipBean> {

    @Override
    public AccountRepeatTipPresenter createPresenter() {
        return new AccountRepeatTipPresenter();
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
    public String createPageId() {
        // Null here, while the other dialogs return a "page_" id that their click listeners
        // receive; this one creates no listeners.
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void handleResponse(ResponseBean<PlusAccountRepeatTipBean> data) {

    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }
}
