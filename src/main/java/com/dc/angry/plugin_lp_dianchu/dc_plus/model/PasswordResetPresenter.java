/*
 * Resets a password using a captcha mailed to the user's email. sendResetCaptcha requests captcha
 * type 2 without any account field. resetPassword submits the email, captcha and an MD5-hashed
 * password to a different endpoint. Each call clears and refills the cache inherited from
 * BaseModel and reports to the one contract passed in; the page id goes to the super constructor.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.PasswordResetCallback;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

/**
 * Reset password by e-mail captcha.
 */
public class PasswordResetPresenter extends BaseModel<QuickGameBean> implements PasswordResetCallback {

    public PasswordResetPresenter(ApiCallbacks.SuccessCallback<QuickGameBean> contract, String pageId) {
        super(contract, pageId);
    }

    /**
     * Both static accessors return the one contract field.
     */
    public static ApiCallbacks.SuccessCallback getSuccessContract(PasswordResetPresenter presenter) {
        return presenter.contract;
    }

    public static ApiCallbacks.SuccessCallback getErrorContract(PasswordResetPresenter presenter) {
        return presenter.contract;
    }

    /**
     * Sets the current account name to the email, with login type "1008", before sending;
     * mail_type is fixed at 1.
     */
    @Override
    public void resetPassword(String email, String captcha, String password) {
        cache.clear();
        cache.put("email", RsaEncryptor.encryptString(email));
        cache.put("captcha", captcha);
        cache.put("mail_type", 1);
        cache.put("password", EncryptUtils.encryptMD5ToString(password));
        DianchuSdkManager.getInstance().setAccountName(email, "1008");
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/ResetPasswordByEmailAndType").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                // The response body is not read. Reaching onResult is reported as success with
                // only the request path, and with no body and no flag, unlike the flag 101 on
                // captcha results.
                ResponseBean responseBean = new ResponseBean();
                responseBean.requestPath = "usercenter/dcsdk/ResetPasswordByEmailAndType";
                getSuccessContract(PasswordResetPresenter.this).onSuccess(responseBean);
            }
        });
    }

    @Override
    public void sendResetCaptcha(String email) {
        cache.clear();
        cache.put("source", RsaEncryptor.encryptString(email));
        cache.put("captcha_type", 2);
        cache.put("captcha_email_lang", LocaleUtil.getSavedLocaleTag());
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/GenerateEmailCaptcha").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean responseBean = new ResponseBean();
                responseBean.requestPath = "usercenter/client/GenerateEmailCaptcha";
                responseBean.flag = 101;
                // getErrorContract returns the same contract as getSuccessContract, so this is a
                // success report carrying flag 101.
                getErrorContract(PasswordResetPresenter.this).onSuccess(responseBean);
            }
        });
    }
}
