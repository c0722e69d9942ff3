/*
 * Handles the phone side of account binding: looking up an account's login type, requesting an SMS
 * captcha and binding the phone. Each method clears and refills the inherited params map,
 * RSA-encrypts the phone, calls DianchuSdkManager.requestUserCenter and posts a ResponseBean from
 * onResult. Lookup and captcha replies go to the complete event, and the captcha reply also
 * carries flag 101. The bind reply goes to the data event with a masked number in its body.
 */
package com.dc.angry.plugin_lp_dianchu.model;

import androidx.fragment.app.Fragment;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.plugin_lp_dianchu.viewmodel.StringViewModel;

public class BindPhoneModel extends Model<String> {

    public BindPhoneModel(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Class<StringViewModel> getVMClass() {
        return StringViewModel.class;
    }

    public void getAccountLoginTypeFromPhone(String phone) {
        params.clear();
        params.put("account",RsaEncryptor.encryptString(phone));
        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/GetLoginTypeByAccount").await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean result) {
                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                stringResponseBean.requestPath = result.httpPath;
                // The raw response body is passed through unparsed, for the observer to read.
                stringResponseBean.dataStr = result.getBody();
                getBaseViewModel().getCompleteEvent().postValue(stringResponseBean);

            }
        });
    }

    public void getCaptcha(String phone) {
        params.clear();
        params.put("source",RsaEncryptor.encryptString(phone));
        // Captcha type 5 is sent here; ChangeBindingModel sends 3 to the same endpoint.
        params.put("captcha_type",5);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/client/GeneratePhoneCaptcha").await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean s) {

                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                stringResponseBean.flag = 101;
                stringResponseBean.requestPath = s.httpPath;
                getBaseViewModel().getCompleteEvent().postValue(stringResponseBean);

            }
        });
    }


    public void bindPhone(String phone, String smsCaptcha,String longeToken) {
        params.clear();
        params.put("longe_token", longeToken);
        params.put("phone",RsaEncryptor.encryptString(phone));
        params.put("captcha",smsCaptcha);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/BindPhone")
                .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean result) {

                // The masking keeps characters 0 to 2 and 7 to 10, so an 11-character number such
                // as 12345678901 shows as 123****8901; a phone shorter than 11 characters makes
                // substring throw inside this callback.
                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                // masked phone number for display
                stringResponseBean.body = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                stringResponseBean.requestPath = result.httpPath;

                getBaseViewModel().getDataEvent().postValue(stringResponseBean);
            }
        });
    }
}
