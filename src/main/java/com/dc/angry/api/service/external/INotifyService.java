/*
 * Event bus keyed by string ids. notify publishes an id, a sender string and a JSON payload.
 * observe registers a three-argument listener and returns an id, which remove takes to unregister
 * that listener. The constants supply the event ids, the anti-addiction keys and, in Sender, the
 * sender names.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.arch.action.Action3;

public interface INotifyService {

    ////////////////////// id //////////////////////
    String ACCOUNT_REGISTER_EVENT = "account_register_event";
    /**
     * Event ids are plain strings, so a listener matches them by value, not by constant identity.
     */
    String APP_KEY_EVENT = "app_key_event";
    String DEVICE_LOGIN_START = "device_login_start";
    String DEVICE_LOGIN_END = "device_login_end";
    String SOCIAL_LOGIN_START = "social_login_start";
    String SOCIAL_LOGIN_END = "social_login_end";
    String REGION_GET_START = "region_get_start";
    String REGION_GET_END = "region_get_end";

    // pay
    String PAY_PURCHASE_START = "pay_purchase_start";
    String PAY_PURCHASE_SUCCESS = "pay_purchase_success";
    String PAY_PURCHASE_FAILED = "pay_purchase_failed";
    String PAY_PURCHASE_CANCEL = "pay_purchase_cancel";
    String PAY_CHECKORDER_SUCCESS = "pay_checkorder_success";
    String PAY_CHECKORDER_FAILED = "pay_checkorder_failed";
    String PAY_CREATEORDER_FAILED = "pay_createorder_failed";
    String PAY_ORDER_UNCONSUMEORDER = "pay_order_unconsumeorder";

    // 防沉迷
    String ANTI_ADDICTION_TIME = "anti_addiction_time";
    String ANTI_ADDICTION_CONFIRM = "anti_addiction_confirm";

    ////////////////////// key //////////////////////
    // 防沉迷
    String KEY_LEFTTIME = "left_time";
    String KEY_ONLINETIME = "online_time";

    ////////////////////// type //////////////////////
    interface Sender {
        String TWITTER = "TWITTER";
        String AMAZONA3L = "AMAZONA3L";
        String VKONTAKTE = "VKONTAKTE";
        String CMGE_UNION = "CMGE_UNION";
        String QH360 = "QH360";
        String CMGE = "CMGE";
        String TAPTAP = "TAPTAP";
        String OPPO = "OPPO";
        String WECHAT = "WEIXIN";
        String TANWAN = "TANWAN";
        String BAZAAR = "BAZAAR";
        String LENOVO = "LENOVO";
        String GOOGLE = "GOOGLE";
        String GOOGLE_PGS = "PGS";
        String GOOGLE_PGS_RECALL = "PGS_RECALL";
        String HONOR = "HONOR";
        String CHUANG_KU = "CHUANG_KU";
        String CHUANG_KU_OVERSEA = "CHUANG_KU_OVERSEA";
        String UC = "UC";
        String FACEBOOK = "FACEBOOK";
        String XINRONG = "XINRONG";
        String MI = "MI";
        String MEIZU = "MEIZU";
        String LY233 = "233";
        String VIVO = "VIVO";
        String TENCENT = "TENCENT";
        String MIGU = "MIGU";
        String DEVICE = "DEVICE";
        String MI_OVERSEA = "MI_OVERSEA";
        String FLEXION = "FLEXION";
        String HUAWEI = "HUAWEI";
        String HUAWEI_HOME = "HUAWEI_HOME";
        String BILIBILI = "BILIBILI";
        String DOUYIN = "DOUYIN";
        String TOUTIAO = "TOUTIAO";
        String LEIDIAN = "LEIDIAN";
        String KUAIKAN = "KUAIKAN";
        String MUMU = "MUMU";
        String QQ = "QQ";
        String SAMSUNG = "SAMSUNG";
        String MEITU = "MEITU";
        String ONESTORE = "ONESTORE";
        String DC = "DC";
        String NOWGG = "NOWGG";
    }

    /**
     * sender is a plain String; the Sender constants are one source of values, but nothing here
     * restricts it to them.
     */
    void notify(String id, String sender, JSONObject data);

    /**
     * The listener takes two Strings and a JSONObject, the same types notify receives; keep the
     * returned id, because remove needs it.
     */
    String observe(Action3<String, String, JSONObject> listener);

    /**
     * Takes the id that observe returned.
     */
    void remove(String observeId);
}
