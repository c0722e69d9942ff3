/*
 * Supplies device, locale, identifier, memory, battery, screen-cutout and exit information to the
 * rest of the SDK through the device service interfaces. onServiceLoad must run first because it
 * stores the Config that isChineseMainland and getSafeRectArea read; onServiceStart then loads the
 * GDPR region table on a worker thread, restores the consent flag and subscribes to the
 * lifecycle's consent and onCreate events. Shared mutable state includes the consent flag, the
 * cached OAID and advertising ID, the battery ratio written by a broadcast receiver and the client
 * IP pushed in by callers. Many identifier getters return an empty string when the config marks
 * the region as Chinese mainland and consent has not been given. Asynchronous results are returned
 * either as ITask chains or by invoking an Action1 callback.
 */
package com.dc.angry.inner.service.external;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.compat.OldSDKCompatUtil;
import com.dc.angry.abstraction.dispatch.DispatchHelp;
import com.dc.angry.abstraction.ui.TipsDialog;
import com.dc.angry.api.R;
import com.dc.angry.api.interfaces.IExitMonitor;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAdjustMonitor;
import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDCOaidService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDevicePushInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugins.id_google.GoogleIDSDK;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.BarUtils;
import com.dc.angry.utils.common.ClipboardUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.FileUtils;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.PermissionUtils;
import com.dc.angry.utils.common.SDCardUtils;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Registers this one class as the provider for both the external and the inner device service
 * interfaces.
 */
@ServiceProviders({
        @ServiceProvider(IDeviceService.class),
        @ServiceProvider(IDeviceInnerService.class)
})
public class DeviceService implements IDeviceService, IDeviceInnerService, IServiceLifecycle<DeviceService.Config> {
    // Preference key under which getAaid persists the last advertising ID that passed the dirty-ID
    // check, so later lookups can fall back to it.
    public static final String AAID_KEY = "aaid_key";
    private Config config;
    // Filled by onServiceStart from the region/gdpr.txt asset with upper-cased country codes as
    // keys; isGDPRPermissionRequired treats the value "1" as requiring consent, and the map stays
    // empty until the background load finishes.
    private final Map<String, String> GDPRRegionMap = new HashMap<>();
    // Volatile because it is written from lifecycle callbacks and setAgreeProtocol and read from
    // getters that can run on worker threads, such as the getAaid path.
    private volatile boolean isAgreeProtocol;
    // Initialised from the intercept_exit config flag and cleared by exit just before the app is
    // shut down.
    private boolean mCareAboutExit;
    private IExitMonitor mExitMonitor;
    private boolean isDispatchAgreeProtocol;
    private String virtualRetailId;
    // Only assigned by setEngineDeviceId when the app key passes the compatibility check, and only
    // returned by getEngineDeviceId under the same check.
    private String mEngineDeviceId;
    // Cache read by wrapperOaid; while it is empty the full lookup chain is run again on every
    // call.
    private String mOaid;
    // Looks up a per-model SafeRectArea override by Build.MODEL; onServiceLoad always assigns it,
    // falling back to a lookup that returns null, so getSafeRectArea can call it without a null
    // check.
    private Func1<SafeRectArea, String> specialScreenMappings;
    // Battery level as a fraction from 0 to 1; it stays 1 until the first battery broadcast
    // arrives.
    private float powerScale = 1f;
    // Guards the battery receiver registration so repeated onCreate events register it only once.
    private boolean isBatteryReceiverRegistered = false;

    // Set to true only in the onCreate handler when the config enables screen adaptation and the
    // API level is at least P; getSafeRectArea returns all zeros while it is false.
    private boolean isAdapted = false;//是否适配刘海屏
    // Pushed in from outside through updateClientIp; this class never looks the address up itself.
    private String clientIp;
    // A null value means no advertising ID lookup has finished yet; getAaid replaces it with the
    // cached or freshly fetched ID, which may be an empty string.
    private String googleId = null;


    //==========================service=================================

    IAndroidService androidService;

    IMsaMdidService msaMdidService;

    IDCOaidService mDCOaidService;

    IAppsFlyer mAppsFlyer;

    IAdjustMonitor mAdjustMonitor;

    IDevicePushInnerService devicePushInnerService;

    IBigDataMonitorService mBigDataMonitorService;

    IPackageService mPackageService;

    // Must run before any method that reads config, because isChineseMainland and the onCreate
    // handler dereference it directly.
    @Override
    public void onServiceLoad(Config config) {
        this.config = config;
        // Copies the region flag into DeviceUtil so that its own lookups follow the same mainland
        // rules as this service.
        DeviceUtil.setChineseMainland(this.config.isChineseMainland);
        this.mCareAboutExit = this.config.careExit;
        if (this.config.mappings != null) {
            // Binds to the config's map, so later lookups see that map and return null for models
            // that are not listed.
            this.specialScreenMappings = this.config.mappings::get;
        } else {
            // A no-op lookup used when the config has no special_screen_mappings, which keeps
            // getSafeRectArea free of null checks.
            this.specialScreenMappings = (key) -> null;
        }

    }

    @Override
    public void onServiceUnload() {

    }


    @Override
    public void onServiceStart() {
        // Loads the table off the calling thread, so isGDPRPermissionRequired can run before the
        // map is filled; in that case every lookup misses and the fallback rule decides.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            try {
                GDPRRegionMap.clear();
                Properties properties = new Properties();
                // The asset is read as a Java properties file, one country code per key; any read
                // or parse failure is only printed, which leaves the map empty.
                properties.load(Utils.getApp().getAssets().open("region/gdpr.txt"));
                for (String key : properties.stringPropertyNames()) {
                    // Keys are upper-cased so that lookups using upper-cased ISO codes match no
                    // matter how the file spells them.
                    GDPRRegionMap.put(key.toUpperCase(), properties.getProperty(key));
                }

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        // Restores persisted consent before the subscriptions below, so the sensitive getters work
        // immediately for a user who agreed in an earlier session.
        isAgreeProtocol = PreferManager.get("is_agree_to_the_agreement_new", false);
        // Each consent event sets the flag and asks DeviceUtil to prefetch device information;
        // this flag is not written back to preferences here.
        androidService.getLifeCycle().getOnAgreeProtocol().subscribe((agree) -> {
            isAgreeProtocol = true;
            Agl.i("Sensitive information DeviceService getOnAgreeProtocol() preGetDeviceInfo mock = %s", agree);
            DeviceUtil.preGetDeviceInfo();
        });


        // On activity creation this handler adapts the display cutout, registers the battery
        // receiver and then dispatches the onAgreeProtocol event, in that order.
        androidService.getLifeCycle().getOnCreate().subscribe((savedInstanceState) -> {
            Agl.i("Sensitive information DeviceService getOnCreate() mock OnAgreeProtocol()事件");

            // The short-edges cutout mode is only available from API level P, so older devices
            // skip it and isAdapted stays false.
            if (config.screen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = androidService.getActivity().getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                androidService.getActivity().getWindow().setAttributes(lp);

                isAdapted = true;
            }

            // Posted to the UI thread, where the flag check and set both happen, so the receiver
            // is registered only once even if onCreate fires again.
            UIHandler.INSTANCE.runOnUiThread(() -> {
                if (isBatteryReceiverRegistered) {
                    return;
                }
                isBatteryReceiverRegistered = true;
                AppUtils.registerReceiver(androidService.getApplication(), new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context arg0, Intent intent) {
                        // For example level 45 with scale 100 gives powerScale 0.45; the extra
                        // defaults are 0 and 100 when the broadcast omits them.
                        int level = intent.getIntExtra("level", 0);//获取当前电量
                        int scale = intent.getIntExtra("scale", 100);//获取总电量
                        // A zero scale would divide by zero, so the ratio is forced to 0 instead.
                        if (scale == 0) {
                            powerScale = 0f;
                        } else {
                            powerScale = (float) level / scale;
                        }
                    }
                }, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

            });

            DispatchHelp.singleDispatch("onAgreeProtocol", androidService.getLifeCycleDispatcher().getOnAgreeProtocol(), true);
        });
    }

    //================================================================

    private ITask<Void> savePicture(String imageFile) {
        // Checks that the file exists, then returns a deferred task that copies the file into the
        // album under the "SampleStudio" folder name and, where needed, asks for storage
        // permission first; failures complete the task with error codes 899002, 899003 or 899004.
        try {
            File file = new File(imageFile);
            // A missing file fails right away with code 899002, before any permission request is
            // made.
            if (!file.exists()) {
                return Tasker.error(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(null, 899002, "file is not find."));
            }
            String fileName = file.getName();
            if (imageFile.endsWith(".png")) {
                fileName = ".png";
            } else if (imageFile.endsWith(".jpg")) {
                fileName = ".jpg";
            } else if (imageFile.endsWith(".gif")) {
                fileName = ".gif";
            } else if (imageFile.endsWith(".webp")) {
                fileName = ".webp";
            }

            // The read and write storage permissions are only requested below Android Q, or after
            // an attempt to open or save the file has thrown.
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            String finalFileName = fileName;
            // hookMap defers the work until the task is awaited, and exactly one subscriber call
            // completes each branch below.
            return Tasker.<Void>empty().hookMap(((unusedData, subscriber) -> {
                try {
                    InputStream fis = new FileInputStream(file);
                    // Below Q the stream opened above is only a readability probe: it is closed,
                    // permission is requested, and the file is reopened once permission is
                    // granted.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        fis.close();
                        requestPermission(permissionList, granted -> {
                            if (granted) {
                                try {
                                    InputStream fis2 = new FileInputStream(file);
                                    FileUtils.saveToAlbum(fis2, androidService.getActivity(), finalFileName, "SampleStudio");
                                    subscriber.onSuccess(null);
                                } catch (IOException e) {
                                    subscriber.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(e, 899004, e.getMessage()));
                                }
                            } else {
                                subscriber.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(null, 899003, "麻烦到须弥山配置里的权限管理服务（IPermissionManageService）配置android.permission.WRITE_EXTERNAL_STORAGE和android.permission.READ_EXTERNAL_STORAGE权限"));
                            }
                        });
                    } else {
                        // From Android Q onward the album is written without asking for storage
                        // permissions.
                        FileUtils.saveToAlbum(fis, androidService.getActivity(), finalFileName, "SampleStudio");
                        subscriber.onSuccess(null);
                    }

                } catch (Exception e) {
                    // Any exception from opening or saving the file above falls back to requesting
                    // the permissions and retrying the save once permission is granted.
                    requestPermission(permissionList, granted -> {
                        if (granted) {
                            try {
                                InputStream fis2 = new FileInputStream(file);
                                FileUtils.saveToAlbum(fis2, androidService.getActivity(), finalFileName, "SampleStudio");
                                subscriber.onSuccess(null);
                            } catch (IOException ioException) {
                                subscriber.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(ioException, 899004, ioException.getMessage()));
                            }
                        } else {
                            subscriber.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(null, 899003, "麻烦到须弥山配置里的权限管理服务（IPermissionManageService）配置android.permission.WRITE_EXTERNAL_STORAGE和android.permission.READ_EXTERNAL_STORAGE权限"));
                        }
                    });
                }
            })).toTask();
        } catch (Exception e) {
            // Exceptions thrown while the task is being built become a failed task with code
            // 899004 instead of propagating to the caller.
            return Tasker.error(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(e, 899004, e.getMessage()));
        }
    }

    @Override
    public void getDcOaid(Action1<String> callback) {
        if (!isAgreeProtocol) {
            Agl.i("Sensitive information getOaid isAgree = false");
            callback.call("");
            return;
        }
        if (mDCOaidService == null) {
            callback.call("");
            return;
        }
        mDCOaidService.getDCOaid().await(new IAwait<String>() {
            @Override
            public void onSubscribe(IDisposable disposable) {

            }

            @Override
            public void onSuccess(String oaid) {
                if (!TextUtils.isEmpty(DeviceService.this.mOaid)) {
                    DeviceService.this.mOaid = oaid;
                }
                callback.call(oaid);
            }

            @Override
            public void onError(Throwable e) {
                callback.call("");
            }
        });
    }

    @Override
    public void getMsaOaid(Action1<String> callback) {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getOaid isAgree = false");
            callback.call("");
            return;
        }
        if (msaMdidService == null) {
            callback.call("");
            return;
        }
        msaMdidService.getMdidOaid().await(new IAwait<String>() {
            @Override
            public void onSubscribe(IDisposable disposable) {

            }

            @Override
            public void onSuccess(String oaid) {
                if (!TextUtils.isEmpty(DeviceService.this.mOaid)) {
                    DeviceService.this.mOaid = oaid;
                }
                callback.call(oaid);
            }

            @Override
            public void onError(Throwable e) {
                callback.call("");
            }
        });
    }

    @Override
    public ITask<String> wrapperOaid() {
        if (!TextUtils.isEmpty(mOaid)) {
            return Tasker.success(mOaid);
        } else {
            return Tasker.<String>empty().<String>hookMap(((unusedData, subscriber) -> {
                Agl.i("DeviceService Msa get oaid start");
                if (msaMdidService == null) {
                    // Without an MSA service, the value stored under "oaid_key" is passed to the
                    // next stage, where an empty value still leads to the DC lookup.
                    subscriber.onSuccess(PreferManager.get("oaid_key", ""));
                    return;
                } else {
                    // Passing the subscriber straight to await lets the MSA result or error flow
                    // directly into the next stage.
                    msaMdidService.getMdidOaid().await(subscriber);
                }
            })).<String>hookMap((oaid, subscriber) -> {
                Agl.i("DeviceService Msa get oaid end oaid: %s", oaid);
                // An empty MSA result triggers the DC lookup, or a read of the "dc_oaid_key"
                // preference when that service is absent.
                if (TextUtils.isEmpty(oaid)) {
                    Agl.i("DeviceService DcOaid  get oaid start");
                    if (mDCOaidService == null) {
                        subscriber.onSuccess(PreferManager.get("dc_oaid_key", ""));
                    } else {
                        mDCOaidService.getDCOaid().await(subscriber);
                    }
                } else {
                    subscriber.onSuccess(oaid);
                }
            }).map((oaid) -> {
                Agl.i("DeviceService DcOaid get oaid end oaid: %s", oaid);
                // The result is cached even when it is empty, and because the check above tests
                // for emptiness the next call will run the whole chain again.
                this.mOaid = oaid;
                return oaid;
            }).toTask();
        }
    }

    @Override
    public void getAfPreInstalled(Action1<String> callback) {
        if (mAppsFlyer == null) {
            callback.call("");
            return;
        }
        mAppsFlyer.getAfPreInstalled().await(new IAwait<String>() {
            @Override
            public void onSubscribe(IDisposable disposable) {

            }

            @Override
            public void onSuccess(String s) {
                callback.call(s);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.call("");
            }
        });
    }

    @Override
    public void getOaid(Action1<String> oaidBack) {
        wrapperOaid().await(new Tasker.StubAwait<String>() {
            @Override
            public void onError(Throwable throwable) {
                Agl.e("DeviceService errMsg:" + throwable.getMessage());
                oaidBack.call("");
            }

            @Override
            public void onSuccess(String s) {
                oaidBack.call(s);
            }
        });
    }

    @Override
    public boolean careAboutExit() {
        return mCareAboutExit;
    }

    @Override
    public void copyClipboard(String text) {
        UIHandler.INSTANCE.runOnUiThread(() -> {
            ClipboardUtils.copyText(text);
        });
    }

    @Override
    public void exit() {
        if (mExitMonitor == null || !mExitMonitor.willThirdPartInvokeExit()) {
            mCareAboutExit = false;
            if (devicePushInnerService != null) {
                devicePushInnerService.stopPushService();
            }

            AppUtils.exitApp();
        }
    }

    @Override
    public void getAaid(Action1<String> callback) {
        if (googleId != null) {
            callback.call(googleId);
            return;
        }
        if (isChineseMainland()) {
            callback.call("");
            return;
        }
        UIHandler.INSTANCE.runOnSubThread(() -> {
            synchronized (DeviceService.this) {
                if (googleId != null) {
                    callback.call(googleId);
                    return;
                }
                // Loads the persisted ID first, so every fallback below returns the last good
                // value, or an empty string on the first run.
                googleId = PreferManager.get(AAID_KEY, "");
                Agl.i("Sensitive information1 DeviceService getAaid()");
                // Without Play services, or when the SDK call throws, the persisted value is
                // returned and no monitor event is sent.
                if (!GoogleIDSDK.isHaveGoogleService(androidService.getApplication())) {
                    callback.call(googleId);
                    return;
                }

                String id;
                try {
                    id = GoogleIDSDK.getGoogleID(androidService.getApplication());

                } catch (Exception e) {
                    callback.call(googleId);

                    return;
                }
                // IDs flagged as dirty are neither persisted nor allowed to replace the remembered
                // value, so the callback receives the earlier value instead.
                if (!StringUtils.isDirtyDeviceId(id)) {
                    PreferManager.set(AAID_KEY, id);
                    // An unchanged ID returns early, so the get_aaid event below is sent only when
                    // the fetched ID is new or was rejected as dirty.
                    if (id.equals(googleId)) {
                        callback.call(id);
                        return;
                    }
                    googleId = id;
                }
                callback.call(googleId);

                HashMap<String, String> params = new HashMap<>();
                params.put("event_name", "get_aaid");
                JSONObject json = new JSONObject();
                // The reported payload carries googleId, which is the remembered value rather than
                // the fetched one when that ID was rejected.
                json.put("aaid", googleId);
                params.put("event_payload", json.toJSONString());
                mBigDataMonitorService.doMonitor("client_sdk_event", params);
            }
        });
    }

    @Override
    public long getCPUMaxFrequency() {
        long max = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            if (line != null) {
                max = Long.parseLong(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return max;
    }

    @Override
    public long getCPUMinFrequency() {
        long min = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
            String line = reader.readLine();
            if (line != null) {
                min = Long.parseLong(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return min;

    }

    @Override
    public String getClientIPAddress() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getAndoridId isAgree = false");
            return "";
        }
        return getIpAddress();
    }

    @Override
    public String getClientVersion() {
        return AppUtils.getAppVersionName();
    }

    @Override
    public String getClientVersionCode() {
        return String.valueOf(AppUtils.getAppVersionCode());
    }

    @Override
    public DcMemory getCurrentMemory() {
        ActivityManager activityManager = (ActivityManager) androidService.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        //使用了多少内存
        memInfo[0].getTotalPss();

        DcMemory dcMemory = new DcMemory();
        dcMemory.uniqueMemory = (float) (memInfo[0].getTotalPrivateDirty() * 1.0 / 1024.0);
        dcMemory.totalMemory = (float) (memInfo[0].getTotalPss() * 1.0 / 1024.0);
        return dcMemory;
    }

    @Override
    public String getDcDeviceId() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getDcDeviceId isAgree = false");
            return "";
        }
        return DeviceUtil.getDeviceId();
    }

    @Override
    public String getDeviceCountryCode() {
        String savedCountry = PreferManager.get("dc_system_country", "");
        if (TextUtils.isEmpty(savedCountry))
            return Locale.getDefault().getCountry();
        return savedCountry;
    }

    @Override
    public String getDeviceLanguage() {
        String language = PreferManager.get("dc_system_local", "");
        if (!TextUtils.isEmpty(language)) {
            return language.toLowerCase();
        }

        String dcLanguage = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            // With no country only the language part remains, and any underscores in it become
            // hyphens.
            dcLanguage = dcLanguage.replace("_", "-");
        } else {
            dcLanguage += "-" + country;
        }

        return dcLanguage.toLowerCase();
    }

    @Override
    public String getDeviceLanguageCode() {
        String savedLanguage = PreferManager.get("dc_system_lan", "");
        if (TextUtils.isEmpty(savedLanguage))
            return Locale.getDefault().getLanguage();
        return savedLanguage;
    }

    @Override
    public String getDeviceOs() {
        return "android";
    }

    @Override
    public String getDeviceType() {
        return Build.MODEL;
    }

    @Override
    public float getDeviceVolume() {
        AudioManager audioManager = (AudioManager) androidService.getApplication().getSystemService(Context.AUDIO_SERVICE);
        float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);//获取系统最大音量
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM); //获取当前值


        // Zero and full volume are returned directly; a zero maximum can only occur with a zero
        // current volume, which the first branch catches before any division.
        if (currentVolume == 0) {
            return 0f;
        } else if (max == currentVolume) {
            return 1f;
        } else {
            float percentage = currentVolume * 100000 / max;
            return Math.round(percentage) / (float) 100000.0;
        }
    }

    @Override
    public String getEngineDeviceId() {
        if (!TextUtils.isEmpty(this.mEngineDeviceId)) {
            if (OldSDKCompatUtil.checkIfCompatCoronaDeviceId(mPackageService.getAppKey())) {
                return this.mEngineDeviceId;
            }
        }
        return getDcDeviceId();
    }

    @Override
    public String getEngineInfo(String key) {
        return DeviceUtil.getEngineInfo(key);
    }

    @Override
    public String getIMEI() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getIMEI isAgree = false");
            return "";
        }
        return DeviceUtil.getIMEI();
    }

    @Override
    public String getIMSI() {
        return "";
    }

    @Override
    public void openThirdAppTips(Action1<Integer> action, Activity activity) {
        new TipsDialog.Builder(activity)
                .setDialogModel(3)
                .setContentRes(0)
                .setNegativeButton(0, (dialog, view, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.dc_system_browser_open, ((dialog, view, which) -> {
                    dialog.dismiss();
                    action.call(which);
                }))
                .setContentRes(R.string.dc_system_browser_content)
                .setTitleRes(R.string.dc_system_browser_title)
                .checkBoxIsHide(false)
                .create()
                .show();
    }

    @Override
    public String pasteClipboard() {
        CharSequence text = ClipboardUtils.getText();
        if (text == null) {
            return "";
        } else {
            return text.toString();
        }
    }

    @Override
    public boolean provideExitUI() {
        return mExitMonitor != null && mExitMonitor.isProvideUI();
    }

    @Override
    public void registerExitMonitor(IExitMonitor exitMonitor) {
        mExitMonitor = exitMonitor;
    }

    @Override
    public void registerExitMonitor(Func0<Boolean> callback) {
        this.registerExitMonitor(new IExitMonitor() {
            @Override
            public boolean willThirdPartInvokeExit() {
                return callback.call();
            }

            @Override
            public boolean isProvideUI() {
                return true;
            }
        });
    }

    @Override
    public void relaunchApplication() {
        AppUtils.relaunchApp(true);
    }

    @Override
    public void requestPermission(List<String> permissions, Action1<Boolean> callback) {
        PermissionUtils.permission(permissions.toArray(new String[0])).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                callback.call(false);
            }

            @Override
            public void onGranted() {
                callback.call(true);
            }
        }).request();
    }

    @Override
    public ITask<Void> saveImageToPhoto(String imageFile) {
        return savePicture(imageFile);
    }

    @Override
    public void setAgreeProtocol(boolean isAgreeProtocol) {
        this.isAgreeProtocol = isAgreeProtocol;
    }

    @Override
    public void setEngineDeviceId(String mEngineDeviceId) {
        if (OldSDKCompatUtil.checkIfCompatCoronaDeviceId(mPackageService.getAppKey())) {
            this.mEngineDeviceId = mEngineDeviceId;
        }
    }

    @Override
    public void setMemoryWarningMonitor(Action0 mAction0) {
        androidService.getContext().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                if (mAction0 != null) {
                    mAction0.call();
                }
            }

        });
    }

    @Override
    public String getVirtualRetailId() {
        return virtualRetailId;
    }

    @Override
    public void setVirtualRetailId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        virtualRetailId = id;
    }


    @Override
    public void unregisterExitMonitor() {
        mExitMonitor = null;
    }

    // Built by fastjson from the service configuration; the annotated JSON field names map onto
    // the four flags and the per-model screen table.
    public static class Config {
        private final boolean isChineseMainland;
        private final boolean careExit;
        private final Map<String, SafeRectArea> mappings;
        private final boolean screen;

        @JSONCreator
        public Config(@JSONField(name = "is_chinese_mainland") boolean isChineseMainland,
                      @JSONField(name = "intercept_exit") boolean careExit,
                      @JSONField(name = "special_screen_mappings") Map<String, SafeRectArea> mappings,
                      @JSONField(name = "adapt_special_screen") boolean screen) {
            this.isChineseMainland = isChineseMainland;
            this.careExit = careExit;
            this.mappings = mappings;
            this.screen = screen;
        }
    }

    @Override
    public float getPower() {
        return powerScale;
    }

    @Override
    public SafeRectArea getSafeRectArea() {
        if (!isAdapted) {
            return new IDeviceService.SafeRectArea(0, 0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String deviceType = getDeviceType();
            if (specialScreenMappings.call(deviceType) != null) {
                return specialScreenMappings.call(deviceType);
            }
            // Root window insets are null until the decor view is attached, and the cutout is null
            // on screens without one; both cases fall through to zeros.
            WindowInsets windowInsets = androidService.getActivity().getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    return new IDeviceService.SafeRectArea(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom());
                }
            }

        }
        return new IDeviceService.SafeRectArea(0, 0, 0, 0);
    }

    @Override
    public boolean isNotchScreen() {
        return false;
    }

    @Override
    public String getTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    @Override
    public long getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) androidService.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo.totalMem / 1024 / 1024;
    }

    @Override
    public String getNetworkType() {
        return NetworkUtils.getNetworkType().name();
    }

    @Override
    public String getPackageName() {
        return androidService.getPackageName();
    }

    @Override
    public String getPackageResourcePath() {
        return androidService.getApplication().getPackageResourcePath();
    }

    @Override
    public String getIpAddress() {
        return TextUtils.isEmpty(clientIp) ? "" : clientIp;
    }

    @Override
    public String getAndroidId() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getAndoridId isAgree = false");
            return "";
        }
        return DeviceUtil.getAndroidID();
    }

    @Override
    public String getMacAddress() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information1 getMacAddress isAgree = false");
            return "";
        }
        return DeviceUtil.getMacAddress();
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getNetworkCode() {
        TelephonyManager telephonyManager = (TelephonyManager) androidService.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
    }

    @Override
    public boolean isAgreeProtocol() {
        return this.isAgreeProtocol;
    }

    @Override
    public boolean isChineseMainland() {
        return config.isChineseMainland;
    }

    @Override
    public boolean isPermissionGranted(List<String> permissions) {
        return PermissionUtils.isGranted(permissions);
    }

    @Override
    public boolean isSupportGoogleServices() {
        if (isChineseMainland()) {
            return false;
        }
        return GoogleIDSDK.isHaveGoogleService(androidService.getApplication());
    }


    @Override
    public void updateClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @Override
    public int isEmulator() {
        return isChineseMainland() ? -1 : DeviceUtil.isEmulator();
    }

    @Override
    public boolean isDeviceIdFromCache() {
        return DeviceUtil.isDeviceIdFromCache();
    }

    @Override
    public boolean isGDPRPermissionRequired() {
        String countryIso = "";
        if (androidService != null) {
            // The activity, rather than the application, provides the telephony service here, so
            // this path needs a current activity.
            TelephonyManager telephonyManager = (TelephonyManager) androidService.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            if (null != telephonyManager) {
                countryIso = telephonyManager.getNetworkCountryIso();
                if (TextUtils.isEmpty(countryIso)) {
                    countryIso = telephonyManager.getSimCountryIso();
                }
            }
        }
        boolean result = false;
        if (!TextUtils.isEmpty(countryIso)) {
            String country = countryIso.toUpperCase();
            String value = GDPRRegionMap.get(country);
            if (!TextUtils.isEmpty(value)) {
                result = "1".equals(value);
            }
        }

        if (!result) {
            String country = this.getDeviceCountryCode().toUpperCase();
            String value = GDPRRegionMap.get(country);
            // unknown regions are treated as requiring the permission
            result = value == null || "1".equals(value);
        }
        return result;
    }

    @Override
    public void hideBar() {
        try {
            BarUtils.setNavBarVisibility(androidService.getActivity(), false);
        } catch (Exception e) {
            Agl.e("HideBarLuaFunction : ", e);
        }
    }

    @Override
    public int isAndroidOnPC() {
        int result = -1;
        try {
            PackageManager pm = androidService.getContext().getPackageManager();
            if (pm == null) {
                return -1;
            } else {
                if (pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        } catch (Throwable e) {
            Agl.i("Error getting information about whether Google PC: " + Log.getStackTraceString(e));
        }
        return result;
    }

    @Override
    public ITask<Boolean> isMuted() {
        return Tasker.empty().runOnSubThread(UIHandler.INSTANCE.sub())
                .map(unuseDate -> {
                    AudioManager audioManager = (AudioManager) androidService.getApplication().getSystemService(Context.AUDIO_SERVICE);
                    int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    return volumeLevel == 0;
                }).toTask();
    }

    @Override
    public boolean isStorageEnough(long fileSize) {
        return SDCardUtils.isSDCardEnough(fileSize * 1024 * 1024);
    }

    @Override
    public void mockDeviceId(String deviceId) {
        DeviceUtil.mockADeviceId(deviceId);
    }

    @Override
    public boolean isRoot() {
        return DeviceUtil.isDeviceRooted();
    }
}
