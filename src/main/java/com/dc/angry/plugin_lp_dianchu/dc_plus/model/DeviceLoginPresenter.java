/*
 * Logs in with the device id as the account. bindDeviceLogin asks DianchuSdkManager for a device
 * id. The callback either reports an error when the id is empty, or fills the shared request cache
 * with device fields and posts it to the user center. The endpoint depends on whether the manager
 * reports the Chinese mainland. A parsed QuickGameBean that has data is tagged with login type
 * "-2" and the device id as its account, then passed to the contract as a success; any other
 * response becomes error 889.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.os.Build;
import android.text.TextUtils;

import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

/**
 * 设备号登陆.
 */
public class DeviceLoginPresenter extends BaseModel<QuickGameBean> {
    /**
     * Page id that is forwarded to BehaviorReporter with each device-login request; it is set
     * once, in the constructor.
     */
    public final String pageId2;

    /**
     * Receives the device id from the manager. The ResultBean is read only when the id is null or
     * empty, to build the error.
     */
    private final void onDeviceIdReceived(String deviceId, ResultBean resultBean) {

        // A null or empty id ends the flow here: the error goes to the contract and is logged
        // under the "device" login type, and no request is sent.
        if (TextUtils.isEmpty(deviceId)) {
            ResponseErrBean responseErrBean = new ResponseErrBean(resultBean);
            DeviceLoginPresenter.getErrorContract(this).accessError(responseErrBean);
            LoginEventDelegate.logLoginThirdError(responseErrBean.detail, "dc_login_error", "device");
            return;
        }

        // The cache is a map inherited from BaseModel and reused across requests, so it is cleared
        // first to drop keys left by an earlier call.
        cache.clear();
        cache.put("device_id", deviceId);
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");
        // Records the device id as the current account name with login type "-2", the same type
        // later stamped on the result bean.
        DianchuSdkManager.getInstance().setAccountName(deviceId, "-2");
        String registerTourUrl;
        // Mainland builds call the tourist-register endpoint and other builds call the
        // device-login endpoint; both send the same three cache fields.
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            registerTourUrl = "usercenter/client/RegisterTourist";
        } else {
            registerTourUrl = "usercenter/client/LoginDevice";
        }
        String httpPath = registerTourUrl;
        BehaviorReporter.reportRequestWithAccount(pageId2, httpPath, "behavior_0100", "-2", deviceId);
        DianchuSdkManager.getInstance().requestUserCenter(cache, httpPath).await(new ResultSubscriber<ResultBean>(this.contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean responseBean = new ResponseBean();
                QuickGameBean quickGameBean = parseJson(resultBean.getBody(), QuickGameBean.class);
                // Success needs both a parsed bean and its data section. For example, a body that
                // parses but has null data falls through to error 889.
                if (quickGameBean != null && quickGameBean.getData() != null) {
                    quickGameBean.loginType = "-2";
                    responseBean.body = quickGameBean;
                    responseBean.flag = 1;
                    ((QuickGameBean) responseBean.body).getData().setAccount(deviceId);
                    responseBean.requestPath = httpPath;
                    DeviceLoginPresenter.getSuccessContract(DeviceLoginPresenter.this).onSuccess(responseBean);
                    return;
                }
                // Code 889, with the server info and the empty-data string resource, marks a
                // response that carried no usable data.
                ResponseErrBean responseErrBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                DeviceLoginPresenter.getErrorContract(DeviceLoginPresenter.this).accessError(responseErrBean);
                responseErrBean.requestPath = httpPath;
            }

            // Only logs the failure under "device"; this override does not call the base
            // onErrorBean.
            @Override
            public void onErrorBean(ResponseErrBean responseErrBean) {
                LoginEventDelegate.logLoginThirdError(responseErrBean.detail, "dc_login_error", "device");
            }
        });
    }

    public DeviceLoginPresenter(ApiCallbacks.SuccessCallback<QuickGameBean> contract, String str) {
        super(contract);
        pageId2 = str;
    }

    /**
     * Both static accessors return the same contract field, so the error and success paths differ
     * only in which method is then called on it.
     */
    public static ApiCallbacks.SuccessCallback getErrorContract(DeviceLoginPresenter deviceLoginPresenter) {
        return deviceLoginPresenter.contract;
    }

    public static ApiCallbacks.SuccessCallback getSuccessContract(DeviceLoginPresenter deviceLoginPresenter) {
        return deviceLoginPresenter.contract;
    }

    /**
     * Entry point. The request is sent only from onDeviceIdReceived, when the manager calls it
     * back with a device id.
     */
    public void bindDeviceLogin() {
        DianchuSdkManager.getInstance().registerDeviceId(this::onDeviceIdReceived);
    }
}
