package com.dc.angry.plugin_lp_dianchu.service;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.PayDialog;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;

import java.util.Map;

/**
 * 支付订单
 * Keeps the order being paid and the game's pay task while PayDialog runs it. The task ends
 * through payAwait: PlusPayModel completes it, PayDialog fails it when it closes unpaid.
 */
public class PayOrderManager {
    private IPayService.ClientProduct productInfo;
    private IPayService.Role payExtra;
    private String payParams;
    private Map<String, Object> payOptions;
    private IAwait<PayOrderInfo> payAwait;

    /**
     * With a single pay channel there is nothing to choose, so the dialog starts it without
     * showing its list.
     */
    public ITask<PayOrderInfo> startPay(IPayService.ClientProduct clientProduct, IPayService.Role role, String payload,
                                        Map<String, Object> bigDataPayload, boolean consumedOrder) {
        return Tasker.empty().<PayOrderInfo>hookMap((o, await) -> {
            productInfo = clientProduct;
            payExtra = role;
            payParams = payload;
            payOptions = bigDataPayload;
            payAwait = await;
            boolean hideUi = DianchuSdkManager.getInstance().getSocialPayServices().size() == 1;
            DianchuSdkManager.getInstance().getMainHandler().post(() ->
                    DialogManager.getInstance().postShowDialog(new PayDialog(hideUi, consumedOrder)));
        }).toTask();
    }

    public IPayService.ClientProduct getProductInfo() {
        return productInfo;
    }

    public IPayService.Role getPayExtra() {
        return payExtra;
    }

    public String getPayParams() {
        return payParams;
    }

    public Map<String, Object> getPayOptions() {
        return payOptions;
    }

    public IAwait<PayOrderInfo> getPayAwait() {
        return payAwait;
    }

    public void setPayAwait(IAwait<PayOrderInfo> payAwait) {
        this.payAwait = payAwait;
    }
}
