/*
 * Validates user input with regular expressions and resolves device and advertising identifiers
 * through layered caches. Lookups fall back from an in-memory or SDK-manager cache, to device
 * preferences, to a fresh platform read. Ids that StringUtils flags as dirty are dropped rather
 * than kept. The validators call String.matches, so a null argument throws NullPointerException.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import android.content.Context;
import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class DeviceIdUtil {

    /**
     * Needs a letter followed by at least one letter, digit or underscore, so the minimum length
     * is two: "a" fails, while "a_1" passes.
     */
    public static boolean isValidUsername(String username) {
        return username.matches("^[a-zA-Z]\\w+$");
    }

    /**
     * 判断邮箱地址是否合法
     *
     * @param account 账号名
     */
    public static boolean isValidEmail(String account) {
        String regEx = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        return account.matches(regEx);
    }

    /**
     * 判断身份证是否合法
     *
     * @param idCardNo 身份证号
     */
    public static boolean isValidIdNumber(String idCardNo) {
        // Accepts either an 18-character form, whose year starts 18, 19, 2x or 3x and whose last
        // character may be X, or an older 15-digit form with a two-digit year.
        String regEx = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        return idCardNo.matches(regEx);
    }

    public static boolean isValidPhone(String phoneNumblr) {
        // Requires exactly 11 digits with a leading 1, e.g. "10000000000"; spaces or a "+" prefix
        // fail.
        String regEx = "(^1([0-9]\\d{9})$)";
        return phoneNumblr.matches(regEx);
    }

    public static boolean startsWithLetter(String username) {
        String regEx = "(^[a-zA-Z].*$)";
        return username.matches(regEx);
    }

    /**
     * 优先使用缓存的设备登录id，否则取设备id并写入缓存
     */
    public static String getDeviceLoginId() {
        String deviceId = DianchuSdkManager.getInstance().getCachedDeviceLoginId();
        if (!TextUtils.isEmpty(deviceId)) {
            Agl.i("dianchuSDK>>>: get deviceid for new cache :" + deviceId);
        } else {
            // On a cache miss the id is fetched and stored under "dianchu_device_login_id", even
            // when the fetched value is empty.
            deviceId = DianchuSdkManager.getInstance().getDeviceId();
            PreferManager.useDevice().set("dianchu_device_login_id", deviceId);
        }
        return deviceId;
    }

    public static final String GOOGLE_ID_TYPE_KEY = "dc_google_id_type";
    /**
     * Process-wide memory cache. Empty means not resolved yet, so a failed lookup is retried on
     * every call.
     */
    public static String cachedGoogleAdId = "";

    public static String getCachedGoogleAdId() {
        if (!TextUtils.isEmpty(cachedGoogleAdId)) {
            return cachedGoogleAdId;
        }
        // get from preference cache
        cachedGoogleAdId = (String) PreferManager.useDevice().get(GOOGLE_ID_TYPE_KEY, "");
        if (StringUtils.isDirtyDeviceId(cachedGoogleAdId)) {
            cachedGoogleAdId = "";
            PreferManager.useDevice().set(GOOGLE_ID_TYPE_KEY, "");
        }
        if (!TextUtils.isEmpty(cachedGoogleAdId)) {
            return cachedGoogleAdId;
        }
        // get from google play service
        int googlePlayStatus = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(DianchuSdkManager.getInstance().getApplication());
        if (googlePlayStatus == ConnectionResult.SUCCESS) {
            try {
                cachedGoogleAdId = getGoogleAdId(DianchuSdkManager.getInstance().getApplication());
            } catch (Exception e) {
                Agl.e(e.getMessage());
            }
        }
        // Failed or dirty results are neither kept in memory nor persisted. The rest are
        // normalised before being stored, e.g. "AB-CD" becomes "abcd".
        if (TextUtils.isEmpty(cachedGoogleAdId) || StringUtils.isDirtyDeviceId(cachedGoogleAdId)) {
            cachedGoogleAdId = "";
        } else {
            cachedGoogleAdId = cachedGoogleAdId.replace("-", "").toLowerCase();
            PreferManager.useDevice().set(GOOGLE_ID_TYPE_KEY, cachedGoogleAdId);
        }
        return cachedGoogleAdId;
    }

    /**
     * 获取 Google 广告 id
     *
     * @param context application
     * @return adId
     * @throws Exception e
     */
    public static String getGoogleAdId(Context context) throws Exception {
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            return "";
        }
        String id;
        boolean empty;
        try {
            // Tries an AdvertisingIdClient instance first. If that throws, the static lookup runs
            // instead, and any exception it throws reaches the caller; getCachedGoogleAdId catches
            // and logs it.
            id = new AdvertisingIdClient(context).getInfo().getId();
            empty = TextUtils.isEmpty(id);
        } catch (Exception e) {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        if (!empty) {
            return id;
        }
        return "";
    }

    public static String getCachedDeviceId() {
        IDeviceInnerService deviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService.class);
        String deviceLoginId = "";
        // The older "DCDeviceId" preference is read only when IDeviceInnerService is registered
        // and reports its id as cached. Otherwise the result is empty.
        if (deviceInnerService != null && deviceInnerService.isDeviceIdFromCache()) {
            deviceLoginId = (String) PreferManager.useDevice().get("DCDeviceId", "");
            if (!TextUtils.isEmpty(deviceLoginId)) {
                Agl.i("dianchuSDK>>>: get deviceid for old cache :" + deviceLoginId);
            }
        }
        return deviceLoginId;
    }

    public static void provideAndroidIdOrRandom(Action1<String> action) {
        String androidId = DeviceUtil.getAndroidID();
        action.call(StringUtils.isDirtyDeviceId(androidId) ? DeviceUtil.getRandomId() : androidId);
    }

    /**
     * 依次尝试新缓存、旧缓存和设备id；设备id类型为 uuid 时返回空串
     */
    public static String getDeviceId(){
        String deviceId = DianchuSdkManager.getInstance().getCachedDeviceLoginId();
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        deviceId = getCachedDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = DeviceUtil.getDeviceId();
        // When the stored id type is "uuid", the fallback id just read is discarded and an empty
        // string is returned.
        if ("uuid".equals(
                (String) PreferManager.useDevice().get("DCDeviceIdType", ""))) {
            return "";
        }
        return deviceId;
    }
}
