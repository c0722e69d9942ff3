/*
 * Starts a purchase through the given social pay service and reports the resulting order id to its
 * success callback. The consumedOrder flag chooses between a pay call that first checks for
 * unconsumed orders and a direct pay, both on the manager's current Activity. On result, any
 * pending pay await held by the manager's pay service is completed with the order info and
 * cleared, and then the contract receives a ResponseBean holding only the order id.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.PayCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;

import java.util.Map;

public class PlusPayModel extends BaseModel<String> implements PayCallback {

    public PlusPayModel(ApiCallbacks.SuccessCallback<String> contract) {
        super(contract);
    }

    public static ApiCallbacks.SuccessCallback getContract(PlusPayModel model) {
        return model.contract;
    }

    @Override
    public void onPay(ISocialPayService payService,
                      IPayService.ClientProduct clientProduct,
                      IPayService.Role role,
                      String payload,
                      Map<String, Object> bigDataPayload,
                      boolean consumedOrder) {
        (consumedOrder
                ? payService.payAfterCheckUnconsumedOrder(DianchuSdkManager.getInstance().getActivity(), clientProduct, role, payload, bigDataPayload)
                : payService.pay(DianchuSdkManager.getInstance().getActivity(), clientProduct, role, payload, bigDataPayload))
                .await(new ResultSubscriber<PayOrderInfo>(contract) {
            @Override
            public void onResult(PayOrderInfo orderInfo) {
                // The await is cleared right after completion so a later order cannot complete it
                // again; when none is pending, only the contract is told.
                IAwait<PayOrderInfo> await = DianchuSdkManager.getInstance().getPayService().getPayAwait();
                if (await != null) {
                    await.onSuccess(orderInfo);
                    DianchuSdkManager.getInstance().getPayService().setPayAwait(null);
                }
                getContract(PlusPayModel.this).onSuccess(new ResponseBean<>(orderInfo.getOrderId()));
            }
        });
    }

}
