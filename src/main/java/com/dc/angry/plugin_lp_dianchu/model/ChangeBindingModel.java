/*
 * Drives the change of a bound phone number: checking that a new phone may be bound, requesting
 * captchas, verifying the old phone's captcha and submitting the change. Captchas can be requested
 * for the new phone or through the login token. Each method clears the inherited params map, fills
 * it, sends it with requestUserCenter and on success posts a ResponseBean to the data event. The
 * beans carry no body or path, and only the two captcha methods set flag 101. Observers therefore
 * cannot tell the other three replies apart by content and must track which call they made.
 */
package com.dc.angry.plugin_lp_dianchu.model;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.mvvm.BaseViewModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.plugin_lp_dianchu.viewmodel.StringViewModel;

public class ChangeBindingModel extends Model<String> {

    public ChangeBindingModel(Fragment fragment) {
        super(fragment);
    }

    /**
     * Can be built from a FragmentActivity as well as from a fragment, unlike the other models
     * shown alongside it, which take only a fragment.
     */
    public ChangeBindingModel(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Class<? extends BaseViewModel<String>> getVMClass() {
        return StringViewModel.class;
    }


    /**
     * The phone is RSA-encrypted before sending, as in every method here that carries a phone
     * number.
     */
    public void checkPhoneIsCanChangeBind(String phone, String longeToken) {

        params.clear();
        params.put("longe_token", longeToken);
        params.put("phone", RsaEncryptor.encryptString(phone));

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/CheckBindPhone").await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {

                // Success carries no data; reaching onResult is itself the answer.
                ResponseBean<String> stringResponseBean = new ResponseBean<>();

                getBaseViewModel().getDataEvent().postValue(stringResponseBean);
            }
        });


    }

    /**
     * Both captchas go out in one request, together with the encrypted new phone and the token.
     */
    public void changePhone(String newPhone, String captchaFromNewPhone, String oldPhone, String captchaFromOldPhone,String longeToken) {

        params.clear();
        params.put("longe_token", longeToken);
        params.put("new_phone", RsaEncryptor.encryptString(newPhone));
        params.put("new_phone_captcha", captchaFromNewPhone);
        params.put("old_phone_captcha", captchaFromOldPhone);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/ChangeBindPhone").await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {
                ResponseBean<String> stringResponseBean = new ResponseBean<>();

                getBaseViewModel().getDataEvent().postValue(stringResponseBean);

            }
        });

    }

    /**
     * Verifies the captcha sent to the old phone; the request carries only the token and the code,
     * no phone number.
     */
    public void checkOldPhoneCaptcha(String longeToken, String oldPhoneCaptcha) {

        params.clear();
        params.put("longe_token", longeToken);
        params.put("captcha", oldPhoneCaptcha);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/CheckOldPhoneCaptcha").await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {

                ResponseBean<String> stringResponseBean = new ResponseBean<>();

                getBaseViewModel().getDataEvent().postValue(stringResponseBean);

            }
        });

    }

    public void getCaptchaFormPhone(String phone) {
        params.clear();
        params.put("source", RsaEncryptor.encryptString(phone));
        // Captcha type 3 is sent for the new phone; BindPhoneModel sends 5 to the same endpoint.
        params.put("captcha_type", 3);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/client/GeneratePhoneCaptcha")
                .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {
                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                stringResponseBean.flag = 101;

                getBaseViewModel().getDataEvent().postValue(stringResponseBean);

            }
        });
    }

    /**
     * Requests a captcha addressed by the token, with type 10, so no phone number has to be passed
     * in.
     */
    public void getCaptchaFormLongeToken(String longeToken) {
        params.clear();
        params.put("longe_token", longeToken);
        params.put("captcha_type", 10);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/client/GenerateTokenCaptcha")
                .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {

                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                // Flag 101 separates captcha replies from the other calls' empty beans on the same
                // event.
                stringResponseBean.flag = 101;

                getBaseViewModel().getDataEvent().postValue(stringResponseBean);


            }
        });
    }

}
