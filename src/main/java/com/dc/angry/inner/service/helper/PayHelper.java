/*
 * Each public call gives send() an http path and a function that builds the body. send() wraps
 * that body into a paycenter gateway request, distributes it, checks the reply code and yields the
 * reply's data, which the caller then maps into its result bean. body() supplies the common fields
 * from the user, device and package services. putProduct and putRole add optional blocks and skip
 * them when given null. The two convertError methods map failures of creating and of checking
 * orders into pay exceptions, and return a PayEx that is already one unchanged.
 * sendLocalizationPriceDirtyDatum builds its request directly instead of going through send().
 */
package com.dc.angry.inner.service.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.RemoteProductItem;
import com.dc.angry.api.bean.service.pay.data.OrderIdOnly;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.OrderStatus;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.interfaces.pay.IProductManager;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Talks to the pay center (service path "paycenter") through the gateway for the pay delegates.
 * Each request carries the game user's uid and token, the device id, app key and game id; replies
 * are {"code", "info", "data"}, and a code other than 0 fails as PayCenterException with the data
 * as extra. Parameters are named after what the pay delegates pass.
 */
@ServiceProvider(IPayHelper.class)
public class PayHelper implements IPayHelper {

    private static final String PAY_CENTER = "paycenter";
    /**
     * CHECK_ORDER is the path of the first checkOrder overload and the fallback path of the
     * second.
     */
    private static final String CHECK_ORDER = "order/CheckOrder";

    /**
     * The four service fields are read by body(), send() and sendLocalizationPriceDirtyDatum
     * whenever a request is built. They are not assigned here, so they must be set before any
     * call.
     */
    IGatewayService mGatewayService;

    IUserService mUserService;

    IDeviceService mDeviceService;

    IPackageService mPackageService;

    @Override
    public ITask<OrderIdOnly> simpleCheckOrder(String uid, String token, String oaid) {
        return send("order/SimpleCheckOrder", () -> {
            JSONObject body = body();
            // These puts come after body(), so they replace the game user's uid and token. For
            // example, if the game user is "u1" and uid is "u2", the request sends "u2".
            body.put("uid", uid);
            body.put("token", token);
            body.put("oaid", oaid);
            return body;
        }).map(data -> data.toJavaObject(OrderIdOnly.class)).toTask();
    }

    @Override
    public ITask<PayOrderInfo> checkOldOrder(String signature, String receipt, String orderId, NativeProductInfo productInfo) {
        return send("order/CheckOldOrder", () -> {
            JSONObject body = body();
            body.put("order_id", orderId);
            body.put("signature", signature);
            body.put("receipt", receipt);
            // putProduct also writes pay_id from the product's config. Nothing is added when
            // productInfo is null.
            putProduct(body, productInfo);
            return body;
        }).map(PayHelper::toPayOrderInfo).toTask();
    }

    @Override
    public ITask<PayOrderInfo> checkOrder(String provider, String payDimensionFlag, String payChannel, String orderId, JSONObject data, String pid,
                                          IProductManager productManager, IPayService.Role role, Map<String, Object> bigDataPayload, String oriPrice) {
        return send(CHECK_ORDER, () -> {
            JSONObject body = body();
            body.put("provider", provider);
            body.put("pay_dimension_flag", payDimensionFlag);
            body.put("pay_channel", payChannel);
            body.put("order_id", orderId);
            // pid is sent as pay_id. productManager is not used in building this request.
            body.put("pay_id", pid);
            // The JSONObject is nested as an object, not as a string, and the map in
            // big_data_payload is likewise serialized as a nested object.
            body.put("channel_data", data);
            body.put("ori_price", oriPrice);
            body.put("big_data_payload", bigDataPayload);
            putRole(body, role);
            return body;
        }).map(PayHelper::toPayOrderInfo).toTask();
    }

    /**
     * Sent to the delegate's check path, order/CheckOrder when it has none. The product manager is
     * not needed by the pay center.
     */
    @Override
    public ITask<PayOrderInfo> checkOrder(String provider, String payDimensionFlag, String orderId, String payId, String signature, String receipt,
                                          String checkOrderHttpPath, IProductManager productManager, IPayService.Role role,
                                          Map<String, Object> bigDataPayload, String traceId, String notifyUrl) {
        // A null or empty path falls back to the default. For example, "" gives
        // "order/CheckOrder", while a delegate path such as "x/Check" is used as given.
        String httpPath = checkOrderHttpPath == null || checkOrderHttpPath.isEmpty() ? CHECK_ORDER : checkOrderHttpPath;
        return send(httpPath, () -> {
            JSONObject body = body();
            body.put("provider", provider);
            body.put("pay_dimension_flag", payDimensionFlag);
            body.put("order_id", orderId);
            body.put("pay_id", payId);
            body.put("signature", signature);
            body.put("receipt", receipt);
            body.put("big_data_payload", bigDataPayload);
            body.put("trace_id", traceId);
            body.put("notify_url", notifyUrl);
            putRole(body, role);
            return body;
        }).map(PayHelper::toPayOrderInfo).toTask();
    }

    @Override
    public ITask<OrderIdWithExtra> createOrder(String provider, NativeProductInfo productInfo, IPayService.Role role, String payload,
                                               String payDimensionFlag, JSONObject channelData, IProductManager productManager,
                                               Map<String, Object> bigDataPayload, String traceId, String notifyUrl) {
        return send("order/CreateOrder", () -> {
            JSONObject body = body();
            body.put("provider", provider);
            body.put("pay_dimension_flag", payDimensionFlag);
            body.put("payload", payload);
            body.put("channel_data", channelData);
            body.put("big_data_payload", bigDataPayload);
            body.put("trace_id", traceId);
            body.put("notify_url", notifyUrl);
            // putProduct runs after the named puts and writes its own pay_id. putRole adds role
            // and server fields only when a role is given.
            putProduct(body, productInfo);
            putRole(body, role);
            return body;
        }).map(data -> {
            // Only order_id and extra are read from the reply. Any other data fields are ignored.
            OrderIdWithExtra order = new OrderIdWithExtra();
            order.setOrder_id(data.getString("order_id"));
            order.setExtra(data.getString("extra"));
            return order;
        }).toTask();
    }

    @Override
    public ITask<OrderStatus> queryOrderStatus(String orderId, String status) {
        return send("order/QueryOrderStatus", () -> {
            JSONObject body = body();
            body.put("order_id", orderId);
            body.put("status", status);
            return body;
        }).map(data -> data.toJavaObject(OrderStatus.class)).toTask();
    }

    @Override
    public ITask<List<OrderInfo>> queryOrderInfoList(String orderId, List<String> status) {
        return send("order/QueryOrderList", () -> {
            JSONObject body = body();
            body.put("order_id", orderId);
            // The list is serialized as a JSON array under a single status key.
            body.put("status", status);
            return body;
        }).map(data -> {
            JSONArray list = data.getJSONArray("list");
            // A missing list yields an empty list instead of null, so callers can iterate without
            // a null check.
            return list == null ? new ArrayList<OrderInfo>() : list.toJavaList(OrderInfo.class);
        }).toTask();
    }

    @Override
    public Throwable convertErrorForCreateOrder(Throwable throwable) {
        if (throwable instanceof IPayService.PayEx) {
            return throwable;
        }
        if (throwable instanceof PayCenterException) {
            PayCenterException ex = (PayCenterException) throwable;
            // getCode() can be null here. A null code or any code that isAntiAuthFailed rejects
            // gives PAY_CREATE_PCENTER_ERROR. Codes it accepts give PAY_CREATE_PCENTER_LIMITED.
            IPayService.PayExFactory factory = ex.getCode() != null && PayCenterException.isAntiAuthFailed(ex.getCode())
                    ? IPayService.PayExFactory.PAY_CREATE_PCENTER_LIMITED : IPayService.PayExFactory.PAY_CREATE_PCENTER_ERROR;
            return factory.create(ex, ex.getCode(), ex.getUserMessage());
        }
        if (throwable instanceof IBaseGatewayService.GatewayEx) {
            return IPayService.PayExFactory.PAY_CREATE_GATEWAY_ERROR.create(throwable);
        }
        return IPayService.PayExFactory.PAY_UNKNOWN.create(throwable);
    }

    @Override
    public Throwable convertErrorForCheckOrder(Throwable throwable) {
        if (throwable instanceof IPayService.PayEx) {
            return throwable;
        }
        if (throwable instanceof PayCenterException) {
            PayCenterException ex = (PayCenterException) throwable;
            // A null code is treated as 0, which falls through to the generic pay-center error.
            int code = ex.getCode() == null ? 0 : ex.getCode();
            // For example, a reply with code 2025 raises PayCenterException(2025, info, data).
            // Here it becomes a PAY_CHECK_PURCHASE_PENDING exception that carries code 2025 and
            // the user message.
            IPayService.PayExFactory factory = code == 2015 ? IPayService.PayExFactory.PAY_CHECK_PRODUCT_ABNORMAL
                    : code == 2025 ? IPayService.PayExFactory.PAY_CHECK_PURCHASE_PENDING
                    : IPayService.PayExFactory.PAY_CHECK_PCENTER_ERROR;
            return factory.create(ex, ex.getCode(), ex.getUserMessage());
        }
        if (throwable instanceof IBaseGatewayService.GatewayEx) {
            return IPayService.PayExFactory.PAY_CHECK_GATEWAY_ERROR.create(throwable);
        }
        return IPayService.PayExFactory.PAY_UNKNOWN.create(throwable);
    }

    /**
     * Reports the store prices the platform gave; type tells the outcome of the price query.
     * Sent one-way, its outcome is not awaited.
     */
    @Override
    public void sendLocalizationPriceDirtyDatum(String provider, Map<String, RemoteProductItem> currentProductIds, String type) {
        Tasker.just(() -> {
            JSONObject body = body();
            body.put("provider", provider);
            body.put("type", type);
            // The product map is serialized by fastjson into a JSON object keyed by product id.
            body.put("products", currentProductIds);
            IBaseGatewayService.GatewayRequestInfo info = request("product/ReportLocalizationPrice", body);
            // One-way is set after request() has built the info, so it applies only to this
            // report.
            info.isOneWay = true;
            return info;
        }).taskMap(mGatewayService::distribute).await();
    }

    /** Sends the body built on await and gives the reply's data. */
    private Tasker<JSONObject> send(String httpPath, Func0<JSONObject> body) {
        // body.call() runs inside the task's first step. body() therefore reads the current game
        // user and device when the task runs, not when send() is called.
        return Tasker.just(() -> request(httpPath, body.call()))
                .taskMap(mGatewayService::distribute)
                .map(respond -> {
                    JSONObject reply = JSON.parseObject(respond.body);
                    // As in the login helper, a missing "code" reads as 0 and counts as success.
                    int code = reply.getIntValue("code");
                    JSONObject data = reply.getJSONObject("data");
                    if (code != 0) {
                        // The reply's data, if any, travels in the exception as JSON text.
                        // convertError reads the code and user message back from it.
                        throw new PayCenterException(code, reply.getString("info"), data == null ? null : data.toJSONString());
                    }
                    // A successful reply without data becomes an empty object, so the callers'
                    // mappers get null fields instead of failing on a null reference.
                    return data == null ? new JSONObject() : data;
                });
    }

    private static IBaseGatewayService.GatewayRequestInfo request(String httpPath, JSONObject body) {
        IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
        info.servicePath = PAY_CENTER;
        info.httpPath = httpPath;
        // The body is serialized here, so later changes to the JSONObject are not sent.
        info.setBody(body.toJSONString());
        return info;
    }

    /** The fields every request carries. */
    private JSONObject body() {
        // With no game user the uid and token are sent as empty strings, so the keys are always
        // present.
        ILoginService.UserInfo user = mUserService.getGameUserInfo();
        JSONObject body = new JSONObject();
        body.put("uid", user == null ? "" : user.getUid());
        body.put("token", user == null ? "" : user.getToken());
        body.put("device_id", mDeviceService.getDcDeviceId());
        body.put("app_key", mPackageService.getAppKey());
        body.put("game_id", mPackageService.getGameId());
        return body;
    }

    private static void putProduct(JSONObject body, NativeProductInfo product) {
        // A null product adds no product keys, so the body keeps only what was put before.
        if (product == null) return;
        body.put("product_id", product.getProductId());
        body.put("product_name", product.getProductName());
        body.put("pay_id", product.getConfigPayId());
        body.put("amount", product.getConfigAmount());
        body.put("currency", product.getConfigCurrency());
    }

    private static void putRole(JSONObject body, IPayService.Role role) {
        // A null role adds no role or server keys.
        if (role == null) return;
        body.put("role_id", role.roleId);
        body.put("role_name", role.roleName);
        body.put("role_level", role.roleLevel);
        body.put("role_vip_level", role.roleVipLevel);
        body.put("server_id", role.serverId);
        body.put("server_name", role.serverName);
    }

    /** The pay center's amount wins; without one the price comes from the local config. */
    private static PayOrderInfo toPayOrderInfo(JSONObject data) {
        // getFloatValue gives 0 when pay_amount is missing, and the last argument is true exactly
        // then. For example, {"order_id":"o1"} gives amount 0 and true, while
        // {"pay_amount":6.0,"pay_currency":"USD"} gives 6.0, "USD" and false.
        PayOrderInfo info = new PayOrderInfo(data.getString("order_id"), data.getBooleanValue("is_sandbox"),
                data.getIntValue("subscribe_status"), data.getFloatValue("pay_amount"), data.getString("pay_currency"),
                !data.containsKey("pay_amount"));
        // The product id is set separately because the constructor does not take it. It is null
        // when the reply has none.
        info.setProductId(data.getString("product_id"));
        return info;
    }
}
