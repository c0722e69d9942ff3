/*
 * Sends the user center's email-binding and email-captcha requests and reports each outcome to a
 * StringViewModel. Each public method refills the inherited params map and RSA-encrypts the
 * address with RsaEncryptor. It then sends the request through DianchuSdkManager.requestUserCenter
 * and, when the subscriber's onResult fires, posts a ResponseBean to the view model's data event.
 * Bind replies carry only the request path, while captcha replies also set flag 101, so one
 * observer can tell the two kinds apart on the same event. Each WSY method differs from its
 * partner only in endpoint and fields.
 */
package com.dc.angry.plugin_lp_dianchu.model;

import androidx.fragment.app.Fragment;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.plugin_lp_dianchu.viewmodel.StringViewModel;

public class BindEmailModel extends Model<String> {

    public BindEmailModel(Fragment fragment) {
        super(fragment);
    }

    /**
     * Names the view model class whose events the callbacks below post to.
     */
    @Override
    public Class<StringViewModel> getVMClass() {
        return StringViewModel.class;
    }


    public void bindEmail(String email, String emailCaptcha, String longeToken) {

        // params is shared by every request of this model, so it is cleared first to keep keys
        // from an earlier call out of this one.
        params.clear();
        params.put("longe_token", longeToken);
        params.put("email",RsaEncryptor.encryptString(email));
        params.put("captcha",emailCaptcha);
        // mail_type is sent only on this endpoint; bindEmailFroWSY leaves it out.
        params.put("mail_type", 1);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/BindMailAndType")
                .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean result) {

                // The posted bean holds no body, so observers learn which call finished from
                // requestPath alone.
                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                stringResponseBean.requestPath = result.httpPath;
                getBaseViewModel().getDataEvent().postValue(stringResponseBean);

            }
        });
    }

    /**
     * Same flow as bindEmail, but sent to usercenter/client/BindEmail and without mail_type.
     */
    public void bindEmailFroWSY(String email, String emailCaptcha, String longeToken) {
        params.clear();
        params.put("longe_token", longeToken);
        params.put("email",RsaEncryptor.encryptString(email));
        params.put("captcha",emailCaptcha);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/client/BindEmail")
                .await(new ResultSubscriber<ResultBean>(this) {
                    @Override
                    public void onResult(ResultBean result) {

                        ResponseBean<String> stringResponseBean = new ResponseBean<>();
                        stringResponseBean.requestPath = result.httpPath;
                        getBaseViewModel().getDataEvent().postValue(stringResponseBean);

                    }
                });
    }

    public void getCaptchaForEmail(String email) {
        params.clear();
        params.put("source",RsaEncryptor.encryptString(email));
        // Captcha type 6 here against 5 in getCaptchaForEmailByWSY is the only difference between
        // the two captcha methods.
        params.put("captcha_type",6);
        // The saved locale tag is sent along with the encrypted address.
        params.put("captcha_email_lang", LocaleUtil.getSavedLocaleTag());

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/client/GenerateEmailCaptcha").await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {
                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                // Flag 101 marks a captcha reply, separating it from the bind replies that share
                // the data event.
                stringResponseBean.flag = 101;
                stringResponseBean.requestPath = s.httpPath;
                getBaseViewModel().getDataEvent().postValue(stringResponseBean);

            }
        });
    }

    public void getCaptchaForEmailByWSY(String email) {
        params.clear();
        params.put("source",RsaEncryptor.encryptString(email));
        params.put("captcha_type",5);
        params.put("captcha_email_lang", LocaleUtil.getSavedLocaleTag());

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/client/GenerateEmailCaptcha").await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {
                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                stringResponseBean.flag = 101;
                stringResponseBean.requestPath = s.httpPath;
                getBaseViewModel().getDataEvent().postValue(stringResponseBean);

            }
        });
    }


}
