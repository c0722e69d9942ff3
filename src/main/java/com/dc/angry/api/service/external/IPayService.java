/*
 * Defines the payment service contract. A caller starts a purchase with pay or
 * payAfterCheckUnconsumedOrder, passing a ClientProduct, a Role, an extra string and event
 * parameters, and gets back an ITask that yields a PayOrderInfo. consumeOrder takes a purchase
 * token, and the registered listeners receive lists of PayOrderInfo or DiscountInfo. Subscription
 * state comes back as a PurchaseStatus. Failures are described by PayExFactory constants, and each
 * constant builds a PayEx carrying its fixed code and message.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.bean.service.pay.data.DiscountInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

public interface IPayService {

    /** 设置支付回调地址 */
    void setNotifyUrl(String url);

    /** 获取某个商品的订阅状态 */
    ITask<PurchaseStatus> querySubscribePurchaseStatus(String productId);

    /** 注册自动消耗监听器 */
    void registerAutoConsumeListener(Action1<List<PayOrderInfo>> listener);

    /** 注册积分兑换监听器 */
    void registerDiscountListener(Action1<List<DiscountInfo>> listener);

    /** 兑换接口 */
    ITask<PayOrderInfo> consumeDiscountOrder(DiscountInfo productId, Role role, String extra);

    /** 查询有无未消耗订单 */
    ITask<Boolean> checkUnconsumedOrder(String productId);

    /** 消耗订单 */
    ITask<PayOrderInfo> consumeOrder(String purchaseToken);

    /** 跳转到订阅商品管理页面 */
    ITask<AngryVoid> gotoSubscribeManagerPage();

    /** 调起支付 */
    @Aops({@Aop(useString = "com.dc.angry.inner.aop.handler.SyncMethodHandler"),
            @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")})
    ITask<PayOrderInfo> pay(ClientProduct product, Role role, String extra, Map<String, Object> eventParams);

    /** 检查未消耗订单后调起支付 */
    @Aops({@Aop(useString = "com.dc.angry.inner.aop.handler.SyncMethodHandler"),
            @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")})
    ITask<PayOrderInfo> payAfterCheckUnconsumedOrder(ClientProduct product, Role role, String extra, Map<String, Object> eventParams);

    /** 获取商店区域 */
    ITask<String> getStoreRegion();

    /** 获取产品本地化价格 */
    List<ProductLocalizePrice> getProductLocalizePrice(List<String> productId);

    class SubsPurchase {
        public boolean isValid;
        public String payId;
        public long expiryTime;
    }

    /**
     * Wraps a status code and a message around a list of SubsPurchase entries. data has no
     * default, so it stays null until it is assigned.
     */
    class SubsPurchaseResult {
        public int code;
        public String message;
        public List<SubsPurchase> data;
    }

    /**
     * Every field starts as an empty string, so any field the caller leaves unset reads as ""
     * rather than null when passed to the pay calls.
     */
    class Role {
        public String roleId = "";
        public String roleName = "";
        public String roleLevel = "";
        public String roleVipLevel = "";
        public String showId = "";
        public String serverId = "";
        public String serverName = "";
        public String label = "";
    }

    class ClientProduct {

        public ClientProduct() {
        }

        /**
         * Both fields default to "", so a product built with the no-argument constructor and left
         * unfilled holds empty strings, not nulls.
         */
        public String productId = "";
        public String productName = "";
    }

    class PurchaseStatus {
        /**
         * status is compared against these constants: -1 means none, and 0, 1 and 2 follow their
         * names. They are static, so they are not per-instance state, and only status,
         * purchaseTime, expirationDate and autoRenewing belong to each object.
         */
        public static transient int STATUS_NONE = -1;

        public static transient int STATUS_VALID = 0;
        public static transient int STATUS_CANCELED = 1;
        public static transient int STATUS_EXPIRED = 2;
        // 状态
        public int status;

        // 最后一次购买的时间
        public long purchaseTime;
        // 当前产品过期时间
        public long expirationDate;
        // 是否自动续订
        public boolean autoRenewing;
    }

    /**
     * The constructor is private, but Java lets the enclosing interface's nested types reach it.
     * Within this file, PayExFactory is therefore the only thing that creates PayEx instances.
     */
    class PayEx extends DcEx {
        private PayEx(String message, int code, Throwable cause, Integer subErrorCode, String subErrorMessage) {
            super(message, code, cause, subErrorCode, subErrorMessage);
        }
    }

    /**
     * Each constant pairs a numeric code with a message. Every create overload funnels into the
     * three-argument version, so all of them set the same code and message. For example,
     * PAY_PURCHASE_CANCELED.create() yields a PayEx with code 906011, no cause, no sub-code and no
     * sub-message.
     */
    enum PayExFactory implements IExFactory<PayEx> {

        PAY_NOT_LOGIN(906002, "调用支付相关接口时，用户还未登录"),
        PAY_PARAM_ERROR(906001, "调用接口时，传参存在问题"),
        PAY_CONNECT_PLATFORM_FAILED(906003, "无法连接第三方平台"),
        PAY_QUERY_UNCONSUMED_ERROR(906004, "SDK调用第三平台的查询未消耗订单接口时，发生了异常"),
        PAY_PRODUCT_UNCONSUMED(906005, "检测到该商品存在未消耗订单"),
        PAY_CREATE_PCENTER_LIMITED(906006, "未成年人创建订单时，支付中心返回了金额超出限额的错误"),
        PAY_CREATE_PCENTER_ERROR(906007, "SDK向支付中心发起创建订单时，支付中心返回了失败的结果"),
        PAY_CREATE_TOKEN_ERROR(906008, "创建订单时，网关返回了Token异常的错误"),
        PAY_CREATE_GATEWAY_ERROR(906009, "创建订单时，网关请求出现了异常"),
        PAY_PURCHASE_ERROR(906010, "SDK调用第三方支付接口进行支付时，发生了异常"),
        PAY_PURCHASE_CANCELED(906011, "SDK调用第三方支付接口进行支付时，用户取消了支付操作"),
        PAY_CHECK_PCENTER_ERROR(906012, "SDK向支付中心发起验证订单时，支付中心返回了失败的结果"),
        PAY_CHECK_TOKEN_ERROR(906013, "验证订单时，网关返回了Token异常的错误"),
        /**
         * The constants are declared out of numeric code order, so ordinal() and values() follow
         * the order written here, not the codes.
         */
        PAY_PURCHASE_ID_ERROR(906021, "第三方支付成功，但是返回的purchaseId和创建订单时的不一致"),
        PAY_CHECK_GATEWAY_ERROR(906014, "验证订单时，SDK向网关发起请求，网络出现了异常"),
        PAY_CHECK_PRODUCT_ABNORMAL(906015, "验证订单时，支付中心返回2015错误，该错误说明该笔订单是异常单"),
        PAY_UNCONSUMED_CHECK_PCENTER_ERROR(906016, "未消耗订单，验证订单时，支付中心返回了失败的结果"),
        PAY_CHECK_PURCHASE_PENDING(906017, "验证订单时，支付中心返回2025错误，说明该订单是未付款的Pending状态"),
        PAY_OPEN_SUBS_MANAGER_PAGE_FAILED(906018, "打开订阅型商品管理页面失败"),
        PAY_VERIFY_SUBS_STATUS_FAILED(906019, "验证订阅商品是否处于有效期失败"),
        PAY_DISCOUNT_STATUS_ERROR(906020, "消耗积分订单时状态错误"),
        PAY_QUERY_SUBS_STATUS_FAILED(906019, "查询订阅商品状态信息失败"),
        PAY_OPERATE_NOT_SUPPORT(906998, "该操作尚不支持"),
        PAY_GET_STORE_REGION_FAILED(906022, "获取商店区域失败"),
        PAY_UNKNOWN(906999, "SDK发生了未知异常");

        private final int code;
        private final String message;

        PayExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * The only overload that calls the PayEx constructor. Unlike the social factory, it passes
         * the sub-message through unchanged and extracts nothing from the cause.
         */
        @Override
        public PayEx create(Throwable cause, Integer subErrorCode, String subErrorMsg) {
            return new PayEx(message, code, cause, subErrorCode, subErrorMsg);
        }

        /**
         * Passes null for both the sub-code and the sub-message, so the cause is the only extra
         * detail carried.
         */
        @Override
        public PayEx create(Throwable cause) {
            return create(cause, null, null);
        }

        /**
         * Builds an exception with only a sub-error code and no cause or sub-message.
         */
        public PayEx create(Integer subErrorCode) {
            return create(null, subErrorCode, null);
        }

        /**
         * The cast is required because a bare create(null) would be ambiguous between
         * create(Throwable) and create(Integer).
         */
        @Override
        public PayEx create() {
            return create((Throwable) null);
        }
    }
}
