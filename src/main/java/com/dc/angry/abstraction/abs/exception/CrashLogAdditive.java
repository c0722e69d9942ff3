/*
 * Holds a process-wide map of diagnostic key/value strings that are appended to the message of any
 * uncaught exception. inject() fills the service fields, collects device, app and user details on
 * a background thread, and installs a default uncaught-exception handler after a 200 ms delay.
 * That handler rewrites the throwable's message with the output of generateExtras and then passes
 * the exception to the previously installed handler. putParam and generateExtras both lock the
 * single instance, so writes from the background thread, from callers such as AbsCrashService and
 * from the crashing thread do not interleave.
 */
package com.dc.angry.abstraction.abs.exception;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dc.angry.abstraction.InjectSer;
import com.dc.angry.abstraction.InjectUtil;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.utils.common.UIHandler;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CrashLogAdditive {
    public static final String KEY_RUNNING_TIME = "Running time";

    public static final String KEY_CRASH_TIME = "Crash time";

    public static final String KEY_DEVICE_ID = "Device id";

    public static final String KEY_APP_KEY = "App key";

    public static final String KEY_USER_ID = "User id";

    public static final String KEY_SDK_VERSION = "Sdk version";

    public static final String KEY_ROLE_ID = "Role id";

    public static final String KEY_DEVICE_MODEL = "Device model";

    public static final String KEY_DEVICE_BRAND = "Device brand";

    public static final String KEY_OS_VERSION = "Os version";

    private static final CrashLogAdditive INSTANCE = new CrashLogAdditive();

    private final Map<String, String> mErrorArgs = new HashMap<>();

    /**
     * Taken when the singleton is created during class initialization, so the running time is
     * measured from the first use of this class.
     */
    private final long appStartTime;

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static CrashLogAdditive getInstance() {
        return INSTANCE;
    }

    /**
     * These fields are filled by InjectUtil in inject() and keep their default null until then.
     */
    @InjectSer
    public IDeviceService mDeviceService;

    @InjectSer
    public IUserService mUserService;

    @InjectSer
    public IPackageService mPackageService;

    @InjectSer
    public IGameInfoCacheService mGameInfoCacheService;

    private CrashLogAdditive() {
        appStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * 初始化
     */
    public void inject() {
        InjectUtil.Companion.inject(this);
        // Must follow injection, because the background task dereferences the device, package and
        // user services without null checks.
        addDefaultCrashParam();

        // Crashes that happen before this delayed call runs get no extras appended.
        UIHandler.INSTANCE.postDelay(this::setupDefaultCrashHandle, 200L);
    }

    private void addDefaultCrashParam() {
        // The values arrive asynchronously, so a crash before this task finishes shows fewer keys.
        // The role id is added only when the cache service exists and has a cached role.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            putParam(KEY_DEVICE_ID, mDeviceService.getDcDeviceId());
            putParam(KEY_APP_KEY, mPackageService.getAppKey());
            putParam(KEY_USER_ID, mUserService.getUserId());
            putParam(KEY_SDK_VERSION, "3.2.11-rc.60");
            putParam(KEY_DEVICE_MODEL, Build.MODEL);
            putParam(KEY_DEVICE_BRAND, Build.BRAND);
            putParam(KEY_OS_VERSION, Build.VERSION.SDK_INT + "");

            if (mGameInfoCacheService != null && mGameInfoCacheService.getCachedRoleInfo() != null) {
                putParam(KEY_ROLE_ID, mGameInfoCacheService.getCachedRoleInfo().roleId);
            }
        });
    }

    private void setupDefaultCrashHandle() {
        // The previous handler is captured so that existing crash handling still runs after the
        // message is extended.
        Thread.UncaughtExceptionHandler originHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            try {
                // 扩展错误信息
                String originMsg = ex.getMessage();
                // Writes Throwable's private message field through reflection. Any failure is
                // ignored, and the exception is passed on unchanged. The result is the original
                // message, a newline, the extras lines and then "Caused by"; a null original
                // message becomes "null".
                Field field = Throwable.class.getDeclaredField("detailMessage");
                field.setAccessible(true);
                field.set(ex, originMsg + "\n" + generateExtras() + "Caused by");
            } catch (Throwable t) {
                // 忽略错误
            }
            //执行原本的错误处理方法
            if (originHandler != null) {
                // When no handler existed before, the exception is only annotated here and nothing
                // else handles it.
                originHandler.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * 添加自定义内容
     *
     * @param key   key
     * @param value value
     */
    public synchronized void putParam(String key, String value) {
        // A later put with the same key overwrites the earlier value. Null or empty keys and
        // values are stored but left out of generateExtras.
        mErrorArgs.put(key, value);
    }

    public synchronized String generateExtras() {

        // For example, an instance created at 1000 ms of elapsed time and a crash at 61000 ms
        // gives "60000ms".
        long runningTimeMs = SystemClock.elapsedRealtime() - appStartTime;

        // Both timing values are written into the shared map, so they persist and are overwritten
        // on every call.
        putParam(KEY_RUNNING_TIME, String.valueOf(runningTimeMs).concat("ms"));
        putParam(KEY_CRASH_TIME, String.valueOf(System.currentTimeMillis()));
        StringBuilder builder = new StringBuilder();
        // HashMap iteration order is unspecified, so the "key\t: value" lines come out in no fixed
        // order.
        Iterator<Map.Entry<String, String>> entries = mErrorArgs.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                builder.append(entry.getKey()).append("\t: ").append(entry.getValue()).append("\n");
            }
        }
        return builder.toString();
    }

}
