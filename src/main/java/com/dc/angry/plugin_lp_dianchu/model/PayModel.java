/*
 * Finishes a purchase by consuming its order and then confirming that no unconsumed order is left
 * for the product. consumptionOrder chains two asynchronous calls on the social pay service. After
 * a successful consume it drops the order from the SDK's unconsumed list, then asks whether the
 * product still has one pending. Only when none remains is the paid order saved to
 * PurchaseDatabase, the service notified and a bean posted to the complete event with the order id
 * and the caller's flag. Every other path goes to accessError.
 */
package com.dc.angry.plugin_lp_dianchu.model;

import androidx.fragment.app.Fragment;

import com.dc.angry.abstraction.abs.db.PurchaseDatabase;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.viewmodel.StringViewModel;

import java.util.List;

public class PayModel extends Model<String> {
    public PayModel(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Class<StringViewModel> getVMClass() {
        return StringViewModel.class;
    }

    public void consumptionOrder(final ISocialPayService socialPayService, final OrderInfo orderInfo,final int flag) {
        // The disposables from both awaits are ignored, so neither call can be cancelled from
        // here.
        socialPayService.consumeOrder(orderInfo.getProduct_id()).await(new IAwait<PayOrderInfo>() {
            @Override
            public void onSubscribe(IDisposable disposable) {

            }

            @Override
            public void onSuccess(PayOrderInfo payOrderInfo) {


                List<OrderInfo> orderInfolist = DianchuSdkManager.getInstance().getUnconsumedOrders();
                if (null != orderInfolist && orderInfolist.size() > 0) {
                    // remove() is skipped on a null or empty list, and it matches the order
                    // through OrderInfo.equals.
                    orderInfolist.remove(orderInfo);
                }

                // Built before the pending check so the success branch can post it; the caller's
                // flag is passed through unchanged.
                final ResponseBean<String> responseBean = new ResponseBean<>(payOrderInfo.getOrderId(),flag);

                socialPayService.checkUnconsumedOrder(orderInfo.getProduct_id()).await(new IAwait<Boolean>() {
                    @Override
                    public void onSubscribe(IDisposable disposable) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        if (aBoolean) {
                            //product still has an unconsumed order
                            final ResponseErrBean errBean = new ResponseErrBean();
                            // CONSUMPTION_ORDER_CODE (-3) tells observers that the consume call
                            // succeeded yet an order for the product is still pending; the order
                            // is not saved in this branch.
                            errBean.code = CONSUMPTION_ORDER_CODE;
                            accessError(errBean);
                        } else {
                            PurchaseDatabase.getInstance().getOrderInfoDao().insertOrderInfo(payOrderInfo);
                            socialPayService.notifyConsumeChange();
                            getBaseViewModel().getCompleteEvent().postValue(responseBean);
                        }

                    }

                    // A failed pending check reports code -1 with the exception message, and the
                    // order is not written to the database even though it was already consumed.
                    @Override
                    public void onError(Throwable e) {
                        //check unconsumed items failed
                        final ResponseErrBean errBean = new ResponseErrBean(-1,e.getMessage(),-2);
                        accessError(errBean);
                    }
                });


            }

            @Override
            public void onError(Throwable e) {
                // A failed consume posts a default error bean and leaves the unconsumed list and
                // the database untouched.
                accessError(new ResponseErrBean());
            }
        });


    }

    /**
     * Error code posted when a product still has an unconsumed order after consumption.
     */
    public static final int CONSUMPTION_ORDER_CODE = -3;
}
