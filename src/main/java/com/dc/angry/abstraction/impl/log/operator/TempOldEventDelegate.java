package com.dc.angry.abstraction.impl.log.operator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPayService;

/**
 * Pay events still sent the old way, as INotifyService notifications with the pay provider as
 * sender. Nothing is sent while no notify service is registered.
 */
public class TempOldEventDelegate {

    private static final TempOldEventDelegate INSTANCE = new TempOldEventDelegate();

    public static TempOldEventDelegate getInstance() {
        return INSTANCE;
    }

    private TempOldEventDelegate() {
    }

    /**
     * A pay stopped because the product has an unconsumed order, sent as
     * pay_order_unconsumeorder. The role is nested as a JSON string.
     */
    public void orderUnconsumed(String serviceProvider, String payDimensionFlag, IPayService.Role role, String orderId) {
        INotifyService notifyService = ServiceFinderProxy.findService(INotifyService.class);
        if (notifyService == null) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("pay_dimension_flag", payDimensionFlag);
        data.put("role", JSON.toJSONString(role));
        data.put("order_id", orderId);
        notifyService.notify(INotifyService.PAY_ORDER_UNCONSUMEORDER, serviceProvider, data);
    }
}
