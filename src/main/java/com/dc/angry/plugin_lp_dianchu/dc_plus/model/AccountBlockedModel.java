/*
 * Fetches limit information for a blocked account from the user center and passes the parsed
 * PlusAccountBlockedBean to the contract callback. Both agreement callbacks run the same steps.
 * Each resets the inherited cache map, puts in one parameter and sends it to a user-center
 * endpoint. The result subscriber then parses the body and either reports an error or delivers a
 * success response. Accepting sends the device id to DeviceLimitInfo, and rejecting sends the
 * token to UserLimitInfo.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusAccountBlockedBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.AgreementCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class AccountBlockedModel extends BaseModel<PlusAccountBlockedBean> implements AgreementCallback {

    public AccountBlockedModel(ApiCallbacks.SuccessCallback<PlusAccountBlockedBean> contract) {
        super(contract);
    }

    @Override
    public void onAgreementAccepted(String deviceId) {
        // Clearing first keeps parameters from an earlier call on this model out of this request,
        // since both methods share the one cache map.
        cache.clear();
        cache.put("device_id", deviceId);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/DeviceLimitInfo").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean<PlusAccountBlockedBean> result = new ResponseBean<>();
                PlusAccountBlockedBean bean = parseJson(resultBean.getBody(), PlusAccountBlockedBean.class);
                // A body that fails to parse, or parses without a data section, becomes error code
                // 889 with the empty-data string and the path the result reports. onSuccess is not
                // called in that case.
                if (null == bean || null == bean.getData()) {
                    ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = resultBean.httpPath;
                    contract.accessError(errBean);
                    return;
                }
                result.body = bean;
                result.requestPath = resultBean.httpPath;
                // The success response carries the parsed bean and resultBean.httpPath, not a
                // fixed endpoint string.
                contract.onSuccess(result);
            }
        });
    }

    @Override
    public void onAgreementRejected(String longeToken) {
        // Same flow as onAgreementAccepted, but keyed by the token instead of the device id and
        // sent to UserLimitInfo.
        cache.clear();
        cache.put("longe_token", longeToken);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/UserLimitInfo").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean<PlusAccountBlockedBean> result = new ResponseBean<>();
                PlusAccountBlockedBean bean = parseJson(resultBean.getBody(), PlusAccountBlockedBean.class);
                if (null == bean || null == bean.getData()) {
                    ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = resultBean.httpPath;
                    contract.accessError(errBean);
                    return;
                }
                result.body = bean;
                result.requestPath = resultBean.httpPath;
                contract.onSuccess(result);
            }
        });
    }
}
