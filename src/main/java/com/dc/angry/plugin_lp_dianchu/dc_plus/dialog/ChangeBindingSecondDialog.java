/*
 * Second step of changing a bound phone: a medium dialog shows the new phone read-only and takes a
 * captcha. It passes the new phone, that captcha, and the old phone and old captcha from its
 * constructor to the presenter's onPhoneRegister. initData must run before initView and
 * initListener, because both dereference the views it assigns. Back dismisses only the top dialog
 * and close dismisses every dialog. A response whose flag is 101 starts a 60-second countdown on
 * the captcha field.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingSecondBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.ChangeBindingSecondPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

public class ChangeBindingSecondDialog extends BaseMvpDialog<ChangeBindingSecondPresenter, PlusChangeBindingSecondBean> {

    public ImageView backButton;
    public ImageView closeButton;
    public DCEditIconView phoneEdit;
    public TextView nextButton;
    public DCEditIconView captchaEdit;
    /**
     * Set once by the constructor and forwarded unchanged to the presenter when Next is pressed;
     * newPhone is also what the phone field shows.
     */
    public String oldPhone, oldCaptcha, newPhone;

    public ChangeBindingSecondDialog(Context context, String oldPhone, String oldCaptcha, String newPhone) {
        super(context);
        this.oldPhone = oldPhone;
        this.oldCaptcha = oldCaptcha;
        this.newPhone = newPhone;
    }

    @Override
    public ChangeBindingSecondPresenter createPresenter() {
        // Reuses a presenter that already exists instead of building a second one.
        if(presenter == null){
            return new ChangeBindingSecondPresenter();
        }else{
            return presenter;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_change_binding_second;
    }

    @Override
    public void initView() {
        phoneEdit.setEditTextStr(newPhone);
        // The phone was picked before this dialog opened, so it is shown but cannot be edited
        // here.
        phoneEdit.setEditTextEditable(false);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(createPageId(),"behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissTop();
            }
        });
        closeButton.setOnClickListener(new SafeClickListener(createPageId(),"behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissAll();
            }
        });
        nextButton.setOnClickListener(new SafeClickListener(createPageId(),"BEHAVIOR_06002") {
            @Override
            public void onSafeClick(View v) {
                DianchuSdkManager.getInstance().showToastText("开始解绑");
                String captcha = captchaEdit.getEditTextString();
                // An empty or null captcha only shows a tip and sends nothing to the presenter.
                if(TextUtils.isEmpty(captcha)){
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                }else{
                    // Argument order is new phone, new captcha, old phone, old captcha; swapping
                    // any pair would send the wrong values.
                    presenter.onPhoneRegister(newPhone,captcha,oldPhone,oldCaptcha);
                }

            }
        });
        captchaEdit.getRightBtn().setOnClickListener(new SafeClickListener(createPageId(),"BEHAVIOR_06001") {
            @Override
            public void onSafeClick(View v) {
            }
        });
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_change_binding_second_back);
        closeButton = findViewById(R.id.dc_dialog_change_binding_second_close);
        nextButton = findViewById(R.id.dc_dialog_change_binding_second_next);
        phoneEdit = findViewById(R.id.dc_dialog_change_binding_second_phone);
        captchaEdit = findViewById(R.id.dc_dialog_change_binding_second_captcha);
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        // Returning false leaves earlier dialogs open underneath, so back can return to them
        // through dismissTop.
        return false;
    }

    @Override
    public String createPageId() {
        return "page_059";
    }

    @Override
    public void handleResponse(ResponseBean<PlusChangeBindingSecondBean> responseBean) {
        // Only flag 101 gets a reaction; every other response is ignored here, so the countdown
        // starts only after that reply.
        if(responseBean.flag==101){
            captchaEdit.startCountDown(60);
        }
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }
}
