package com.dc.angry.utils.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.utils.sp.PreferManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts and the SDK's device id. The device id is made once and kept in the device store
 * ({@link PreferManager#useDevice()}) under "DCDeviceId", with its kind under "DCDeviceIdType":
 * "imei" (mainland builds only), "android_id", or "uuid" for a random id when neither is usable.
 */
public final class DeviceUtil {

    /** A random id for this launch of the app. */
    public static final String appUUId = UUID.randomUUID().toString();

    private static final String KEY_DEVICE_ID = "DCDeviceId";
    private static final String KEY_DEVICE_ID_TYPE = "DCDeviceIdType";
    private static final String KEY_UUID = "DCDeviceUUID";

    private static volatile boolean sChineseMainland;
    private static String sMockDeviceId;
    private static String sDeviceId;
    private static boolean sDeviceIdFromCache;
    private static String sUUID;
    private static JSONObject sCommonConfig;

    /** Mainland builds may use the IMEI as device id. */
    public static void setChineseMainland(boolean chineseMainland) {
        sChineseMainland = chineseMainland;
    }

    /** Makes the device id ahead of use, on a worker thread; called once the user has agreed. */
    public static void preGetDeviceInfo() {
        UIHandler.INSTANCE.runOnSubThread(() -> {
            getUUID();
            getDeviceId();
        });
    }

    /** Makes every later getDeviceId answer id, for this run only. */
    public static synchronized void mockADeviceId(String id) {
        sMockDeviceId = id;
    }

    /** The stored device id, or a new one made and stored on first use. */
    public static synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(sMockDeviceId)) {
            return sMockDeviceId;
        }
        if (sDeviceId != null) {
            return sDeviceId;
        }
        String cached = (String) PreferManager.useDevice().get(KEY_DEVICE_ID, "");
        if (!StringUtils.isDirtyDeviceId(cached)) {
            sDeviceId = cached;
            sDeviceIdFromCache = true;
            return sDeviceId;
        }
        String id;
        String type;
        String imei = sChineseMainland ? getIMEI() : "";
        String androidId = getAndroidID();
        if (!StringUtils.isDirtyDeviceId(imei)) {
            id = imei;
            type = "imei";
        } else if (!StringUtils.isDirtyDeviceId(androidId)) {
            id = androidId;
            type = "android_id";
        } else {
            id = getUUID();
            type = "uuid";
        }
        PreferManager.useDevice().set(KEY_DEVICE_ID, id);
        PreferManager.useDevice().set(KEY_DEVICE_ID_TYPE, type);
        sDeviceId = id;
        sDeviceIdFromCache = false;
        return id;
    }

    /** The kind of the stored device id; "" before one is made. */
    public static String getDeviceIdType() {
        return (String) PreferManager.useDevice().get(KEY_DEVICE_ID_TYPE, "");
    }

    /**
     * True when the device id came from the store rather than being made in this run. Before
     * the id is asked for, tells whether the store holds one, without reading any hardware id.
     */
    public static synchronized boolean isDeviceIdFromCache() {
        if (sDeviceId == null) {
            return !StringUtils.isDirtyDeviceId((String) PreferManager.useDevice().get(KEY_DEVICE_ID, ""));
        }
        return sDeviceIdFromCache;
    }

    /** A random UUID made once per install and kept in the device store. */
    public static synchronized String getUUID() {
        if (sUUID == null) {
            String stored = (String) PreferManager.useDevice().get(KEY_UUID, "");
            if (TextUtils.isEmpty(stored)) {
                stored = UUID.randomUUID().toString();
                PreferManager.useDevice().set(KEY_UUID, stored);
            }
            sUUID = stored;
        }
        return sUUID;
    }

    /** A new random id of 32 hex characters. */
    public static String getRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The id of the calling thread, to tell apart threads made by different callers. */
    public static long getStackThreadId() {
        return Thread.currentThread().getId();
    }

    /** Settings.Secure.ANDROID_ID, or "". */
    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        try {
            String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The IMEI, or "" without READ_PHONE_STATE or from Android 10 on, where apps can't read it. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "";
            }
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" when there is none. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    return "";
                }
                StringBuilder text = new StringBuilder();
                for (byte b : address) {
                    if (text.length() > 0) {
                        text.append(':');
                    }
                    text.append(String.format(Locale.ROOT, "%02x", b));
                }
                return text.toString();
            }
        } catch (Exception e) {
            // No interfaces can be listed: no address.
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.trim();
    }

    /** 1 when the build looks like an emulator's, else 0. */
    public static int isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.equals("goldfish") || hardware.equals("ranchu")
                || product.contains("sdk_gphone") || product.equals("google_sdk") || product.equals("sdk")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"));
        return emulator ? 1 : 0;
    }

    /** True when the build is test-signed or an su binary is on the usual paths. */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
                "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/system/sbin/", "/vendor/bin/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The size in px of the activity's window, the whole screen for a full-screen activity. */
    @SuppressWarnings("deprecation")
    public static Point getScreenWidthAndHeightFormActivity(Activity activity) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
            size.set(bounds.width(), bounds.height());
        } else {
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        }
        return size;
    }

    /** The UTF-8 text of an asset, or "" when it can't be read. */
    public static String readAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A value of the game's engine ("engineType", "engineVersion", ...) from the asset
     * common_config.json, or "" when it is not there.
     */
    public static synchronized String getEngineInfo(String key) {
        if (sCommonConfig == null) {
            JSONObject config = null;
            try {
                config = JSONObject.parseObject(readAssets(Utils.getApp(), "common_config.json"), Feature.OrderedField);
            } catch (Exception e) {
                // Unparsable text counts as no config.
            }
            sCommonConfig = config == null ? new JSONObject() : config;
        }
        String value = sCommonConfig.getString(key);
        return value == null ? "" : value;
    }
}
