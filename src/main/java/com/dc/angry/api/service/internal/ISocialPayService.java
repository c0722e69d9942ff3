package com.dc.angry.api.service.internal;

import android.app.Activity;

import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.bean.service.pay.data.DiscountInfo;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.interfaces.pay.IPayDelegate;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

/**
 * A pay channel that the dianchu pay UI can pick (registered with an extra such as "weixin" or
 * "alipay"). The providers also register as IPayService, and the methods shared with it keep
 * the same signatures.
 */
public interface ISocialPayService {

    /**
     * Delegate that performs the payment; may be null before the service is ready.
     */
    IPayDelegate getPayDelegate();

    /**
     * Pays from the given activity.
     */
    ITask<PayOrderInfo> pay(Activity activity, IPayService.ClientProduct product,
                            IPayService.Role role, String payload,
                            Map<String, Object> bigDataPayload);

    /**
     * Pays from the given activity after checking for an unconsumed order of the product.
     */
    ITask<PayOrderInfo> payAfterCheckUnconsumedOrder(Activity activity,
                                                     IPayService.ClientProduct product,
                                                     IPayService.Role role, String payload,
                                                     Map<String, Object> bigDataPayload);

    /**
     * Orders of this channel that are paid but not yet consumed.
     */
    ITask<List<OrderInfo>> getUnconsumedOrdersInfo();

    /**
     * Delivers stored consumed orders to the auto-consume listener.
     */
    void notifyConsumeChange();

    ITask<Boolean> checkUnconsumedOrder(String productId);

    ITask<PayOrderInfo> consumeOrder(String productId);

    ITask<PayOrderInfo> consumeDiscountOrder(DiscountInfo discountInfo, IPayService.Role role,
                                             String payload);

    void registerAutoConsumeListener(Action1<List<PayOrderInfo>> listener);

    void registerDiscountListener(Action1<List<DiscountInfo>> listener);

    List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds);

    ITask<String> getStoreRegion();

    ITask<AngryVoid> gotoSubscribeManagerPage();

    ITask<IPayService.PurchaseStatus> querySubscribePurchaseStatus(String productId);
}
