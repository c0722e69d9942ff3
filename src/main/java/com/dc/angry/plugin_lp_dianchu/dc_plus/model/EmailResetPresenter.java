/*
 * Drives an email-captcha password reset against the user center. sendEmailCaptcha asks the server
 * to mail a captcha, and resetPasswordByEmail submits that captcha with the new password. Both
 * methods clear and refill the request cache inherited from BaseModel, so each call rebuilds its
 * own parameters. Results reach the single contract passed to the constructor. A successful reset
 * also stores the account's uid, tokens and password through DianchuSdkManager under login type
 * "1002".
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.EmailPasswordCallback;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

/**
 * Reset an account's password by email captcha.
 */
public class EmailResetPresenter extends BaseModel<QuickGameBean> implements EmailPasswordCallback {

    /**
     * All three static accessors return the same contract field, so success and error calls reach
     * one callback whichever accessor is used.
     */
    public static ApiCallbacks.SuccessCallback getLoginContract(EmailResetPresenter emailResetPresenter) {
        return emailResetPresenter.contract;
    }

    public static ApiCallbacks.SuccessCallback getErrorContract(EmailResetPresenter emailResetPresenter) {
        return emailResetPresenter.contract;
    }

    public static ApiCallbacks.SuccessCallback getSuccessContract(EmailResetPresenter presenter) {
        return presenter.contract;
    }

    public EmailResetPresenter(ApiCallbacks.SuccessCallback<QuickGameBean> contract) {
        super(contract);
    }

    /**
     * Requests captcha type 5 for the RSA-encrypted email. The account field is read from the
     * manager's current account name rather than a parameter, so it is whatever the manager holds
     * at call time.
     */
    @Override
    public void sendEmailCaptcha(String email) {
        cache.clear();
        cache.put("source", RsaEncryptor.encryptString(email));
        cache.put("captcha_type", 5);
        cache.put("account", DianchuSdkManager.getInstance().getCurrentAccountName());
        cache.put("captcha_email_lang", LocaleUtil.getSavedLocaleTag());
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/GenerateWSYEmailCaptcha").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                // Any result that reaches onResult counts as sent: the body is not read, and the
                // receiver gets only flag 101 and the request path.
                ResponseBean responseBean = new ResponseBean();
                responseBean.requestPath = "usercenter/client/GenerateWSYEmailCaptcha";
                responseBean.flag = 101;
                getSuccessContract(EmailResetPresenter.this).onSuccess(responseBean);
            }
        });
    }

    /**
     * Sends the captcha with the new password hashed by MD5. The email is RSA-encrypted as in
     * sendEmailCaptcha, while account and captcha go as given.
     */
    @Override
    public void resetPasswordByEmail(String account, String captcha, String newPassword, String email) {
        cache.clear();
        cache.put("account", account);
        cache.put("email", RsaEncryptor.encryptString(email));
        cache.put("captcha", captcha);
        cache.put("new_password", EncryptUtils.encryptMD5ToString(newPassword));
        // Sets the current account name before the request, with login type "1002", which matches
        // the type passed to saveAccount on success.
        DianchuSdkManager.getInstance().setAccountName(account, "1002");
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/ResetPasswordByEmail").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean responseBean = new ResponseBean();
                QuickGameBean quickGameBean = parseJson(resultBean.getBody(), QuickGameBean.class);
                // body is assigned before the check, so it may hold null on the error path, where
                // it is not used.
                responseBean.body = quickGameBean;
                // Success needs parsed data. In that case requestPath comes from the result itself
                // rather than from the constant used on the error path.
                if (quickGameBean != null && quickGameBean.getData() != null) {
                    responseBean.requestPath = resultBean.httpPath;
                    ((QuickGameBean) responseBean.body).password = newPassword;
                    // Persists uid, long token and refresh token from the response, passing
                    // account twice and the plain new password, which is also set on the bean; the
                    // server received only the MD5 hash.
                    DianchuSdkManager.getInstance().saveAccount(((QuickGameBean) responseBean.body).getData().getUid(), ((QuickGameBean) responseBean.body).getData().getLonge_token(), ((QuickGameBean) responseBean.body).getData().getRefresh_token(), account, "1002", account, newPassword);
                    // getErrorContract returns the same contract, so this call is the success
                    // report.
                    getErrorContract(EmailResetPresenter.this).onSuccess(responseBean);
                    return;
                }
                // Error 889 covers a body that failed to parse or lacks data; requestPath is set
                // before the error is dispatched.
                ResponseErrBean responseErrBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                responseErrBean.requestPath = "usercenter/client/ResetPasswordByEmail";
                getLoginContract(EmailResetPresenter.this).accessError(responseErrBean);
            }
        });
    }
}
