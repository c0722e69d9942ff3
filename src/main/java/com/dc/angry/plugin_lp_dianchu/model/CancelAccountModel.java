/*
 * Wraps the account-deletion flow: checking the user's identity, deleting the account through
 * either the Chinese or the overseas endpoint, and fetching the URL of an agreement document. The
 * first three use requestUserCenter and pass the raw response body through. verify posts to the
 * result event while both deletion calls post to the data event, so one view can tell a passed
 * check from a completed deletion. getAgreement goes through requestService with the dc-update
 * service and branches on the response code itself.
 */
package com.dc.angry.plugin_lp_dianchu.model;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.viewmodel.StringViewModel;

public class CancelAccountModel extends Model<String> {

    public CancelAccountModel(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Class<StringViewModel> getVMClass() {
        return StringViewModel.class;
    }

    public void verify(String longeToken, String idCardHasg){
        // params is shared by all methods of the model, so each one clears it before filling it.
        params.clear();
        params.put("longe_token", longeToken);
        params.put("id_card_hash", idCardHasg);

        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/client/CheckUserInfoIdentity")
                .await(new ResultSubscriber<ResultBean>(this) {
                    @Override
                    public void onResult(ResultBean result) {

                        ResponseBean<String> stringResponseBean = new ResponseBean<>();
                        stringResponseBean.body = result.getBody();
                        // The identity-check result goes to the result event, not to the data
                        // event used by the deletion calls.
                        getBaseViewModel().getResultEvent().postValue(stringResponseBean);
                    }
                });
    }

    public void cancelAccountChina(String longeToken, String idCardHasg){

        params.clear();
        params.put("longe_token",longeToken);
        // The ID-card hash is optional here: a null or empty value is left out of the request
        // rather than sent blank.
        if (!TextUtils.isEmpty(idCardHasg)){
            params.put("id_card_hash", idCardHasg);
        }
        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/GameCancellationChineseUser")
                .await(new ResultSubscriber<ResultBean>(this) {
                    @Override
                    public void onResult(ResultBean result) {

                        ResponseBean<String> stringResponseBean = new ResponseBean<>();
                        stringResponseBean.body = result.getBody();
                        getBaseViewModel().getDataEvent().postValue(stringResponseBean);

                    }
                });    }

    /**
     * Overseas deletion sends only the token; no identity hash is included.
     */
    public void cancelAccountOverseas(String longeToken){

        params.clear();
        params.put("longe_token",longeToken);
        DianchuSdkManager.getInstance().requestUserCenter(params, "usercenter/dcsdk/GameCancellationUser")
                .await(new ResultSubscriber<ResultBean>(this) {
                    @Override
                    public void onResult(ResultBean result) {

                        ResponseBean<String> stringResponseBean = new ResponseBean<>();
                        stringResponseBean.body = result.getBody();
                        getBaseViewModel().getDataEvent().postValue(stringResponseBean);

                    }
                });

    }

    public void getAgreement(String lang, String doc_type, String ver) {
        params.clear();
        params.put("language_code", lang);
        params.put("version", ver);
        params.put("doc_type", doc_type);
        // Publisher and game id are added only when the SDK manager holds non-empty values, so the
        // server sees them absent rather than blank.
        if (!TextUtils.isEmpty(DianchuSdkManager.getInstance().getPublisher())) {
            params.put("publisher", DianchuSdkManager.getInstance().getPublisher());
        }
        if (!TextUtils.isEmpty(DianchuSdkManager.getInstance().getGameId())) {
            params.put("game", DianchuSdkManager.getInstance().getGameId());
        }

        DianchuSdkManager.getInstance().requestService(params, "sdk/GetDocumentUrl","dc-update")
                .await(new ResultSubscriber<ResultBean>(this) {
                    @Override
                    public void onResult(ResultBean result) {

                        // Three outcomes: code 0 posts the document body with flag 2, code 207
                        // posts flag 3 with no body, and any other code posts an error carrying
                        // the server's code, info and resource id.
                        if (result.getCode() == 0) {

                            ResponseBean<String> stringResponseBean = new ResponseBean<>();
                            // A null or empty body becomes an empty string, so observers never
                            // receive null on success.
                            stringResponseBean.body = TextUtils.isEmpty(result.getBody()) ? "" : result.getBody();
                            stringResponseBean.flag = 2;
                            getBaseViewModel().getResultEvent().postValue(stringResponseBean);
                        }else if (result.getCode() == 207) {
                            ResponseBean<String> stringResponseBean = new ResponseBean<>();
                            stringResponseBean.flag = 3;
                            getBaseViewModel().getResultEvent().postValue(stringResponseBean);
                        }else {
                            ResponseErrBean errBean = new ResponseErrBean(result.getCode(), result.getInfo(), result.getResId());
                            getBaseViewModel().getErrorEvent().postValue(errBean);
                        }
                    }
                });

    }
}
