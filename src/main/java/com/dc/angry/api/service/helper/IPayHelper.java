/*
 * Declares the payment helper contract: creating orders, checking them, querying order status and
 * order lists, and turning errors into forms the caller can handle. Each remote step returns an
 * ITask. Create and check each have their own error converter. PayCenterException carries a
 * numeric code and a message, plus an optional extra string.
 */
package com.dc.angry.api.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.RemoteProductItem;
import com.dc.angry.api.bean.service.pay.data.OrderIdOnly;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.OrderStatus;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.interfaces.pay.IProductManager;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.ex.IBusinessCodeException;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

public interface IPayHelper {

    ITask<OrderIdOnly> simpleCheckOrder(String uid, String token, String oaid);

    ITask<PayOrderInfo> checkOldOrder(String uid, String orderId, String productId, NativeProductInfo itemData);
    ITask<PayOrderInfo> checkOrder(String uid, String productId, String payChannel, String orderId, JSONObject data, String pid,
                                   IProductManager productManager, IPayService.Role role, Map<String, Object> info, String oriPrice);

    /**
     * Older signature that takes a signature, SKU detail and country instead of a JSON data
     * object; kept beside the newer checkOrder overload.
     */
    @Deprecated
    ITask<PayOrderInfo> checkOrder(String uid, String productId, String payChannel, String oriPrice, String pid, String orderId, String signature, IProductManager remoteProduct,
                                   IPayService.Role role, Map<String, Object> info, String skuDetail, String country);

    ITask<OrderIdWithExtra> createOrder(String uid, NativeProductInfo productInfo, IPayService.Role role, String pid, String token,
                                        JSONObject price, IProductManager remoteProduct, Map<String, Object> info, String userRegion, String productId);

    ITask<OrderStatus> queryOrderStatus(String orderId, String status);
    ITask<List<OrderInfo>> queryOrderInfoList(String orderId, List<String> status);

    /**
     * Returns a Throwable rather than throwing it, so the caller decides whether to rethrow or
     * wrap the converted error.
     */
    Throwable convertErrorForCreateOrder(Throwable throwable);
    Throwable convertErrorForCheckOrder(Throwable throwable);

    void sendLocalizationPriceDirtyDatum(String deviceId, Map<String, RemoteProductItem> currentProductIds, String callback);

    class PayCenterException extends RuntimeException implements IBusinessCodeException {
        private final Integer code;
        private final String msg;

        /**
         * Not final, and set only by the three-argument constructor; after the two-argument
         * constructor it stays null.
         */
        private String extra;

        public PayCenterException(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public Integer getCode() {
            return code;
        }

        public String getExtra() {
            return extra;
        }

        @Override
        public String getUserMessage() {
            return msg;
        }

        public PayCenterException(Integer code, String msg, String extra) {
            this.code = code;
            this.msg = msg;
            this.extra = extra;
        }


        /**
         * Inclusive range check: 1000 and 1007 return true, while 999 and 1008 return false.
         */
        public static boolean isAntiAuthFailed(int code) {
            return 1000 <= code && code <= 1007;
        }
    }

    /**
     * Interface field, so it is implicitly public static final and shared by all implementations.
     */
    String unExistOrderId = "-1";
}
