/*
 * Sends two user center requests, each with the token and the same device fields, and reports to
 * the contract given to the constructor. fetchCancelInfo passes on the raw reply body.
 * confirmCancel parses the reply, saves the account it returns through DianchuSdkManager and
 * reports it, or reports error 889. Both methods clear and refill the shared cache map, so each
 * request carries only its own parameters.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.os.Build;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusWithdrawalCancelTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.AccountCancelCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;

/**
 * Fetches account cancellation info and revokes a pending account cancellation.
 */
public class WithdrawalCancelModel extends BaseModel<PlusWithdrawalCancelTipsBean> implements AccountCancelCallback {

    /**
     * All three getters return the same contract object, so success and error reports from both
     * requests reach one callback.
     */
    public static ApiCallbacks.SuccessCallback getSuccessContract(WithdrawalCancelModel withdrawalCancelModel) {
        return withdrawalCancelModel.contract;
    }

    public static ApiCallbacks.SuccessCallback getFailureContract(WithdrawalCancelModel withdrawalCancelModel) {
        return withdrawalCancelModel.contract;
    }

    public static ApiCallbacks.SuccessCallback getErrorContract(WithdrawalCancelModel withdrawalCancelModel) {
        return withdrawalCancelModel.contract;
    }

    public WithdrawalCancelModel(ApiCallbacks.SuccessCallback<PlusWithdrawalCancelTipsBean> contract) {
        super(contract);
    }

    @Override
    public void fetchCancelInfo(String withdrawalCancelTipsBean) {
        // The cache is cleared because both methods share it. The argument is sent as longe_token.
        cache.clear();
        cache.put("longe_token", withdrawalCancelTipsBean);
        cache.put("device_id", DeviceIdUtil.getDeviceLoginId());
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");
        // ResultSubscriber is given the same contract, so a failed request is reported there.
        // onResult runs only for a reply.
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/GetGameUserCancelInfo").await(new ResultSubscriber<ResultBean>(this.contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean responseBean = new ResponseBean();
                // The body stays unparsed here; whoever gets the success callback reads dataStr
                // itself.
                responseBean.dataStr = resultBean.getBody();
                responseBean.requestPath = resultBean.httpPath;
                WithdrawalCancelModel.getSuccessContract(WithdrawalCancelModel.this).onSuccess(responseBean);
            }
        });
    }

    @Override
    public void confirmCancel(String longeToken, String loginType) {
        cache.clear();
        cache.put("longe_token", longeToken);
        cache.put("device_id", DeviceIdUtil.getDeviceLoginId());
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");

        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/GameCancelCancellationUser").await(new ResultSubscriber<ResultBean>(this.contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean responseBean = new ResponseBean();
                PlusWithdrawalCancelTipsBean plusWithdrawalCancelTipsBean = parseJson(resultBean.getBody(), PlusWithdrawalCancelTipsBean.class);
                if (plusWithdrawalCancelTipsBean != null && plusWithdrawalCancelTipsBean.getData() != null) {
                    PlusWithdrawalCancelTipsBean.DataEntity data = plusWithdrawalCancelTipsBean.getData();
                    responseBean.body = plusWithdrawalCancelTipsBean;
                    String currentAccountName = DianchuSdkManager.getInstance().getCurrentAccountName();
                    // Login types 1002 and 1003 call the longer saveAccount overload, passing the
                    // current account name a second time and an empty last argument. Every other
                    // type uses the five-argument form.
                    if ("1002".equals(loginType) || "1003".equals(loginType)) {
                        DianchuSdkManager.getInstance().saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(), currentAccountName, loginType, currentAccountName, "");
                    } else {
                        DianchuSdkManager.getInstance().saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(), currentAccountName, loginType);
                    }
                    responseBean.requestPath = resultBean.httpPath;
                    // The parsed bean and the request path are reported as a success. The return
                    // stops the code below from also reporting an error.
                    WithdrawalCancelModel.getFailureContract(WithdrawalCancelModel.this).onSuccess(responseBean);
                    return;
                }
                // A reply that does not parse, or that has no data, ends here: nothing is saved,
                // and error 889 carries the server's info with the empty-data string.
                ResponseErrBean responseErrBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                responseErrBean.requestPath = resultBean.httpPath;
                WithdrawalCancelModel.getErrorContract(WithdrawalCancelModel.this).accessError(responseErrBean);
            }
        });
    }
}
