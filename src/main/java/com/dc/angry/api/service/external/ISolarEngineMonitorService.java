/*
 * Declares the analytics contract for tracking orders, purchases, registration, login and custom
 * events, each with an extra property map, and for setting or clearing the account id. The nested
 * classes are public-field payloads for those calls. Config is a record that fastjson can build
 * from the JSON keys appKey, channelId and debugMode.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public interface ISolarEngineMonitorService {

    void trackOrder(SolarEngineOrderInfo order, Map<String, Object> properties);

    void trackPurchase(SolarEnginePurchaseInfo purchase, Map<String, Object> properties);

    void trackAppRegister(String accountId, String registerType, Map<String, Object> attach);

    void trackAppLogin(String accountId, String loginType, Map<String, Object> attach);

    void trackCustomEvent(String event, PreEventData data, Map<String, Object> eventMap);

    void setAccountId(String uid);

    void clearAccountId();

    String getChannelId();

    /**
     * Carries a pay amount and a currency type alongside a custom event in trackCustomEvent.
     */
    class PreEventData {

        public double _pay_amount;
        public String _currency_type;
    }

    class SolarEngineOrderInfo {
        public String orderId;
        public String status;
        public double payAmount;
        public String currencyType;
        public String payType;
    }

    class SolarEnginePurchaseInfo {
        public String orderId;
        public String productId;
        public String productName;
        public int productNum;
        public double payAmount;
        public String currencyType;
        public String payType;
        public int payStatus;
        public String failReason;
    }

    final record Config(
            @JSONField(name = "appKey") String appKey,
            @JSONField(name = "channelId") String channelId,
            @JSONField(name = "debugMode") boolean debugMode
    ) {

        @JSONCreator
        public Config {
        }
    }
}
