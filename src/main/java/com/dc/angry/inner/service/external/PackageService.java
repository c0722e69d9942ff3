/*
 * Holds the package configuration read at service load (app key, retail id, game, project and
 * config ids, payload) and serves it to both the public and inner package interfaces. It also
 * builds the analytics event payload, picks an engine language and reports which external services
 * are registered. Initialization runs as an asynchronous chain built by SdkInitFlow: gateway
 * checks, then the tasks registered through addInitializeChain, optionally cache migration, ending
 * in the initialized flag or a mapped PackageEx error. onServiceLoad must run before any getter
 * that reads config, and onServiceStart fills the language list and subscribes to lifecycle
 * events.
 */
package com.dc.angry.inner.service.external;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.Feature;
import com.blankj.utilcode.util.DeviceUtils;
import com.bytedance.hume.readapk.HumeSDK;
import com.dc.angry.abstraction.FieldBridge;
import com.dc.angry.abstraction.abs.exception.IGatewayConnectException;
import com.dc.angry.abstraction.compat.OldSDKCompatUtil;
import com.dc.angry.abstraction.compat.RemoteCompatUtil;
import com.dc.angry.abstraction.impl.log.operator.BigDataPayEventDelegate;
import com.dc.angry.abstraction.impl.log.operator.InitEventDelegate;
import com.dc.angry.api.ano.Hide;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;
import com.kwai.monitor.payload.TurboHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance is registered under both the public and the inner package service interfaces.
 */
@ServiceProviders({
        @ServiceProvider(IPackageService.class),
        @ServiceProvider(value = IPackageInnerService.class)
})
public class PackageService implements IPackageService, IPackageInnerService, IServiceLifecycle<PackageService.Config> {

    // Fallback log environment when neither a set value nor a stored preference exists.
    private static final String DEFAULT_LOG_ENV = "PRO";


    // Collaborating services are never assigned in this class; of them, only dispatcherService and
    // mGameGateWayInnerService are null-checked before use.
    IDispatcherService dispatcherService;

    // Returns an empty list instead of failing when the dispatcher or its default container is
    // absent; otherwise it returns the container's extras recorded for the given service type.
    private List<String> getProviders(Class<?> s)  {
        if (dispatcherService == null || dispatcherService.getDefaultServiceContainer() == null) return new ArrayList<>();
        return dispatcherService.getDefaultServiceContainer().getExtras(s);
    }



    IAndroidService mAndroidService;

    IMigrateDataHelper mCacheHelper;

    IDeviceService mDeviceService;

    IDeviceInnerService mDeviceInnerService;


    IGatewayInnerService mGateWayInnerService;

    IGameGatewayInnerService mGameGateWayInnerService;

    IPackageService mPackageService;


    @Override
    public void onServiceUnload() {

    }

    // Tasks appended to every init flow in registration order; the same list feeds both
    // initializeSDK and the migrate variants.
    private final List<ITask<Void>> externalInitChains = new ArrayList<>();

    @Override
    public void addInitializeChain(ITask<Void> task) {
        externalInitChains.add(task);
    }

    // The client payload is cleared only while the gateway holds a non-empty authorization token;
    // with no token the call does nothing.
    @Override
    public void cleanEventPayload() {
        if (TextUtils.isEmpty(mGateWayInnerService.getAuthorizationToken())) {
            return;
        }
        mClientEventPayload = null;
    }

    @Override
    public boolean provideExitUI() {
        return mDeviceInnerService.provideExitUI();
    }

    // The sub-channel suffix is appended to the stored key itself, at most once: for key "abc" and
    // sub-channel "7" the first call stores and returns "abc_7", and later calls see the
    // underscore and skip. A key that already contains an underscore never gets the suffix.
    @Override
    public String getAppKey() {
        if (!TextUtils.isEmpty(FieldBridge.mSubChannelId) && !mAppKey.contains("_")) {
            mAppKey = mAppKey + "_" + FieldBridge.mSubChannelId;
        }
        return mAppKey;
    }

    @Override
    public String getConfigId() {
        return config.packageConfig.mConfigId;
    }

    // Memory first, then the device preference; when both are empty the suggested language is
    // returned without being cached, so it is recomputed on each call.
    @Hide
    @Override
    public String getEngineLanguage() {
        if (TextUtils.isEmpty(mEngineLanguage)) {
            this.mEngineLanguage = (String) PreferManager.useDevice().get("engineLanguage", "");
            if (TextUtils.isEmpty(this.mEngineLanguage))
                return getSuggestLanguage();
        }

        return mEngineLanguage;
    }

    // A payload from BigDataPayEventDelegate wins outright and skips everything below, including
    // log_env.
    @Override
    public Map<String, Object> getEventPayload() {
        Map<String, Object> angryEventPayload = BigDataPayEventDelegate.getEventPayload();
        if (angryEventPayload != null) {
            return angryEventPayload;
        }

        Map<String, Object> finalPayload = new HashMap<>();
        // The device part is built once and cached, and only after protocol consent or outside
        // mainland China; until then it stays null and only client keys and log_env are returned.
        if (mSDKEventPayload == null && (mDeviceInnerService.isAgreeProtocol() || !mDeviceInnerService.isChineseMainland())) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("device_id", mDeviceService.getDcDeviceId());
            payload.put("app_key", mPackageService.getAppKey());
            payload.put("virtual_retail_id", mDeviceService.getVirtualRetailId());
            payload.put("network_type", mDeviceService.getNetworkType());
            payload.put("network_operator", mDeviceService.getNetworkCode());
            payload.put("device_model", DeviceUtil.getModel());
            payload.put("device_os", mDeviceService.getDeviceOs());
            payload.put("device_os_version", mDeviceService.getOsVersion());
            payload.put("client_version", mDeviceService.getClientVersion());
            payload.put("is_emulator", mDeviceService.isEmulator());
            payload.put("is_root", DeviceUtils.isDeviceRooted() ? 1 : 0);
            payload.put("game_id", mPackageService.getGameId());
            this.mSDKEventPayload = payload;
        }
        // The region id is read fresh on each call, so it follows region changes while the cached
        // device part does not.
        if (this.mSDKEventPayload != null) {
            finalPayload.putAll(this.mSDKEventPayload);
            String partition = mGateWayInnerService.getGameRegionId();
            // "-1" and "0" suppress the key; for example "-1" omits logical_region_id, while "12"
            // adds it.
            if (!"-1".equals(partition) && !"0".equals(partition)) {
                finalPayload.put("logical_region_id", partition);
            }
        }
        // Client keys are merged after the SDK keys, so a client "game_id" replaces the SDK's one.
        if (mClientEventPayload != null) {
            finalPayload.putAll(mClientEventPayload);
        }
        // Written last, so log_env always reflects getLogEnv even if the client payload set that
        // key.
        finalPayload.put("log_env", getLogEnv());
        return finalPayload;
    }

    @Override
    public String getGameId() {
        if (TextUtils.isEmpty(config.packageConfig.mGameId)) return "";
        return config.packageConfig.mGameId;
    }

    // An in-memory value set through setLogEnv wins; otherwise the stored preference is read on
    // every call, falling back to "PRO".
    @Override
    public String getLogEnv() {
        if (TextUtils.isEmpty(mLogEnv)) {
            return (String) PreferManager.useDefault().get("log_env", DEFAULT_LOG_ENV);
        }

        return mLogEnv;
    }

    // Produces a JSON map from each external service interface's simple name to its provider list,
    // for example {"IPackageService":[...]}.
    @Override
    public String getPackageConfig() {

        Map<String, List<String>> serviceRegistry = new HashMap<>();

        for (Map.Entry<Type, List<String>> entry : ServiceFinderProxy.findServices().entrySet()) {
            // Non-class types such as parameterized types are skipped, as are classes the mapper
            // does not mark as external.
            if (!(entry.getKey() instanceof Class)) { continue; }
            Class<?> clazz = (Class) entry.getKey();
            if (!ExternalApiMapper.isExternalService(clazz)) { continue; }
            serviceRegistry.put(clazz.getSimpleName(), entry.getValue());
        }

        return JSON.toJSONString(serviceRegistry);
    }

    @Override
    public String getPackageName() {
        return mAndroidService.getPackageName();
    }

    // Returns null until onServiceLoad swaps in the config payload; setPayload later replaces it
    // with a fixed value.
    private Func0<String> getPayloadFunc = () -> null;
    @Override
    public String getPayload() {
        return getPayloadFunc.call();
    }

    @Override
    public String getProjectId() {
        return config.packageConfig.mProjectId;
    }

    // An empty or null retail id is reported as "-1".
    @Override
    public String getRetailId() {
        if (TextUtils.isEmpty(mRetailId)) {
            return "-1";
        }

        return mRetailId;
    }


    // -404 marks the orientation as not yet read.
    private int screenOrientation = -404;
    @Override
    public int getScreenOrientation() {
        // The asset is parsed once; after a successful read the cached 1 or 2 is returned without
        // touching the file.
        if(screenOrientation == -404){
            try {
                JSONObject commonConfig = JSONObject.parseObject(DeviceUtil.readAssets(mAndroidService.getApplication(), "common_config.json"),Feature.OrderedField);
                // 2 = landscape, 1 = portrait
                screenOrientation = commonConfig.getBoolean("isLandscape") ? 2 : 1;
            } catch (Exception e) {
                // Any failure, including a missing asset or a missing isLandscape key, keeps the
                // marker so the next call tries again.
                screenOrientation = -404;
            }
        }
        return screenOrientation;
    }

    @Override
    public String getSdkVersion() {
        return "3.2.11-rc.60";
    }

    // An api name the mapper does not know yields an empty list.
    @Override
    public List<String> getServiceProviders(String api) {
        Class<?> serviceType = ExternalApiMapper.get(api);
        if (serviceType == null) return new ArrayList<>();

        return getProviders(serviceType);
    }

    // Each call builds a new flow, logging its own invoke event and chaining the current
    // externalInitChains.
    @Override
    public ITask<AngryVoid> initializeSDK() {
        return new SdkInitFlow(false).chainInitTasks().build();
    }

    // Same chain as initializeSDK plus cache migration with the token as the last step, and logged
    // under the migrate event names.
    @Override
    public ITask<AngryVoid> initializeSDKWithMigrate(String token) {
        return new SdkInitFlow(true).chainInitTasks().chainMigrate(token).build();
    }

    // The engine device id is set before the flow is built, so it is already in place when the
    // chain starts.
    @Override
    public ITask<AngryVoid> initializeSDKWithMigrate2(String token, String engineDeviceId) {
        mDeviceService.setEngineDeviceId(engineDeviceId);
        return this.initializeSDKWithMigrate(token);
    }

    @Override
    public boolean isDebug() {
        return AppUtils.isAppDebug();
    }

    // A missing is_event_payload_header in the config counts as false.
    @Override
    public boolean isEventPayloadHeader() {
        Boolean is = config.isEventPayloadHeader;
        return is != null && is;
    }

    @Hide
    @Override
    public Boolean isGDPREnabled() {
        return isGDPREnable;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    // False for an empty api, a null provider or an unmapped api; otherwise true when the finder
    // returns a service for that type and provider name.
    @Override
    public Boolean isServiceExists(String api, String provider) {
        if (TextUtils.isEmpty(api) || provider == null) return false;

        Class<?> clazz = ExternalApiMapper.get(api);
        if (clazz == null) return false;

        return ServiceFinderProxy.findService(clazz, provider) != null;
    }

    private Config config;
    @Override
    public void onServiceLoad(Config config) {
        this.config = config;
        // Reads through this.config at call time instead of capturing the payload string, so it
        // follows the config field.
        getPayloadFunc = () -> {
            return this.config.packageConfig.payload;
        };
        final PackageConfig packageConfig = config.packageConfig;

        // A non-empty backup_retail_id takes precedence over @retail_id.
        if (!TextUtils.isEmpty(packageConfig.mUserDefinedRetailId)) {
            this.mRetailId = packageConfig.mUserDefinedRetailId;
        } else {
            this.mRetailId = packageConfig.mRetailId;
        }
        this.mAppKey = packageConfig.mAppKey;

        // The compat check receives the config's original retail id even when the backup id was
        // chosen above, and may change app key and retail id through updateAppKeyWithRetailId on
        // this instance.
        OldSDKCompatUtil.checkIfShouldCompatRetailId(this.config.packageConfig.mRetailId, this, this.mAppKey);
        OldSDKCompatUtil.checkIfShouldCompatOldWayDeviceId(mAppKey);

        RemoteCompatUtil.loadRemoteConfigFromLocal();
    }


    private String mRetailId;
    private String mLogEnv;
    private String mAppKey;
    private boolean isGDPREnable = false;
    private boolean isInitialized = false;

    private volatile String mEngineLanguage;
    // Built once by getEventPayload and reused; it is never cleared here.
    private Map<String, Object> mSDKEventPayload = null;
    // Set by the client after authorization and merged over the SDK keys.
    private Map<String, Object> mClientEventPayload = null;

    // Copy-on-write so the background load in onServiceStart can add entries while
    // getSuggestLanguage reads them from other threads.
    private final List<String> mPackageLangList = new CopyOnWriteArrayList<>();

    @Override
    public void onServiceStart() {
        // Lists the "lang" asset folder off the main thread; until it finishes, getSuggestLanguage
        // sees an empty list and returns "en".
        UIHandler.INSTANCE.runOnSubThread(() -> {
            try {
                String[] files = Utils.getApp().getAssets().list("lang");
                mPackageLangList.addAll(Arrays.asList(files));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        // The compat conversion is deferred until the application-create lifecycle event fires.
        mAndroidService.getLifeCycle().getOnApplicationCreate().subscribe(() -> {
            OldSDKCompatUtil.compatWsyLonge9JSONData(mAndroidService.getContext());
        });
        // After protocol consent, two channel SDKs are queried in turn; each non-empty result
        // becomes the virtual retail id, so the second one wins when both return a value.
        mAndroidService.getLifeCycle().getOnAgreeProtocol().subscribe((ignored) -> {
            try {
                String douyinChannelId = HumeSDK.getChannel(mAndroidService.getApplication());
                if (!TextUtils.isEmpty(douyinChannelId)) {
                    Log.i("PackageService", "douyin_channel:" + douyinChannelId);
                    this.mDeviceInnerService.setVirtualRetailId(douyinChannelId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Wrapped separately so a failure in the first lookup does not skip this one.
                String kuaishouChannelId = TurboHelper.getChannel(mAndroidService.getApplication());
                if (!TextUtils.isEmpty(kuaishouChannelId)) {
                    Log.i("PackageService", "kuaishou_channel:" + kuaishouChannelId);
                    this.mDeviceInnerService.setVirtualRetailId(kuaishouChannelId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // Empty input is ignored; otherwise the language is persisted per device before the in-memory
    // copy changes.
    @Override
    public void setEngineLanguage(String language) {
        if (TextUtils.isEmpty(language)) return;
        PreferManager.useDevice().set("engineLanguage", language);
        this.mEngineLanguage = language;
    }

    // Ignored until the gateway has an authorization token, so payloads set before login are
    // dropped.
    @Override
    public void setEventPayload(Map<String, Object> payload) {
        if (TextUtils.isEmpty(mGateWayInnerService.getAuthorizationToken())) {
            return;
        }
        mClientEventPayload = payload;
    }

    @Override
    public void setGDPRPermission(Boolean result) {
        isGDPREnable = result;
    }

    // Needs both an authorization token and a non-empty value; the value is then kept in memory
    // and persisted as the default.
    @Override
    public void setLogEnv(String mLogEnv) {
        if (TextUtils.isEmpty(mGateWayInnerService.getAuthorizationToken()) || TextUtils.isEmpty(mLogEnv)) {
            return;
        }
        this.mLogEnv = mLogEnv;
        PreferManager.useDefault().set("log_env", this.mLogEnv);
    }

    // Replaces the config-backed supplier with a fixed value for all later getPayload calls.
    @Override
    public void setPayload(String payload) {
        getPayloadFunc = () -> {
            return payload;
        };
    }

    // Empty arguments leave the matching field unchanged, so one value can be updated alone.
    @Override
    public void updateAppKeyWithRetailId(String mAppKey, String mRetailId) {
        if(!TextUtils.isEmpty(mAppKey)) {
            this.mAppKey = mAppKey;
        }
        if(!TextUtils.isEmpty(mRetailId)) {
            this.mRetailId = mRetailId;
        }
        Agl.d("compat >> compat appkey : %s, retail id: %s", mAppKey, mRetailId);
    }

    // Checks the device's language first, then the Locale language lowercased. For example, with
    // "zh-cn" and "en" in the list and a device language of "zh-cn", it returns "zh-cn".
    private String getSuggestLanguage() {
        if (mPackageLangList.size() == 0) {
            return "en";
        }
        String major = Locale.getDefault().getLanguage().toLowerCase();
        String minor = mDeviceService.getDeviceLanguage();
        if (mPackageLangList.contains(minor)) {
            return minor;
        }
        if (mPackageLangList.contains(major)) {
            return major;
        }

        // With neither listed, any Locale language starting with "zh" maps to "zh-tw"; anything
        // else falls back to "en".
        if (major.startsWith("zh")) return "zh-tw";
        return "en";
    }

    @Override
    public boolean isShowProtocolOversea() {
        return false;
    }

    // Builds one init attempt as a task chain whose steps run in order; an error in any step skips
    // the rest and reaches the error mapping in build.
    public class SdkInitFlow {
        /**
         * Start timestamp used for the elapsed milliseconds reported with the success and failure
         * events.
         */
        public final long startTime = System.currentTimeMillis();

        public SdkInitFlow(boolean isMigrate) {
            String invokeEventName;
            if (isMigrate) {
                invokeEventName = "init_2008";
                this.successEventName = "init_2009";
                this.failEventName = "init_2010";
            } else {
                invokeEventName = "init_2005";
                this.successEventName = "init_2006";
                this.failEventName = "init_2007";
            }
            // The instance hash code is passed with the invoke, success and failure events of one
            // flow.
            InitEventDelegate.logClientInvokeEvent(invokeEventName, 0, hashCode() + "");
            // The game gateway is checked only after the main gateway succeeds, and only when that
            // service is present; otherwise the result is passed through.
            task = Tasker
                    .from(mGateWayInnerService.checkGatewayConnection())
                    .taskMap(x -> {
                        if (mGameGateWayInnerService != null) {
                            return mGameGateWayInnerService.checkGatewayConnection();
                        }
                        return Tasker.success(x);
                    });
        }

        public Tasker<?> task;
        public final String successEventName;
        public final String failEventName;

        /**
         * Each registered task is appended in list order; the existing task objects are returned,
         * not re-created.
         */
        public SdkInitFlow chainInitTasks() {
            for (ITask<Void> task : externalInitChains) {
                this.task = this.task.taskMap(ignored -> task);
            }
            return this;
        }

        /**
         * Migration runs after all external init tasks, with the flag fixed to true.
         */
        public SdkInitFlow chainMigrate(String token) {
            this.task = this.task.taskMap(ignored -> mCacheHelper.migrateCache(token, true));
            return this;
        }

        /**
         * Success sets isInitialized, which stays true; failure logs and converts the error before
         * passing it on.
         */
        public ITask<AngryVoid> build() {
            return task.map(ignored -> {
                isInitialized = true;
                InitEventDelegate.logClientInvokeEvent(successEventName, System.currentTimeMillis() - startTime, hashCode() + "");
                Log.i("PackageService", "Angry SDK init success");
                return AngryVoid.instance;
            }).doOnError(e -> {
                InitEventDelegate.logClientErrorEvent(e, failEventName, System.currentTimeMillis() - startTime, hashCode() + "");
                Log.e("PackageService", "Angry SDK init failed:"+e.getMessage());
                // A PackageEx passes through unchanged; migrate errors keep their own code and
                // user message, gateway connection errors get code 810003, and all others get
                // 810999.
                if (e instanceof IPackageInnerService.PackageEx) {
                    return Tasker.error(e);
                } else if (e instanceof IMigrateDataHelper.MigrateDataException) {
                    IPackageInnerService.PackageExFactory f = IPackageInnerService.PackageExFactory.PACKAGE_INIT_FAILED;
                    return Tasker.error(f.create(e, ((IMigrateDataHelper.MigrateDataException) e).getCode(), ((IMigrateDataHelper.MigrateDataException) e).getUserMessage()));
                } else if (e instanceof IGatewayConnectException) {
                    IPackageInnerService.PackageExFactory f = IPackageInnerService.PackageExFactory.PACKAGE_INIT_FAILED;
                    return Tasker.error(f.create(e, 810003, e.getMessage()));
                }
                IPackageInnerService.PackageExFactory f = IPackageInnerService.PackageExFactory.PACKAGE_INIT_FAILED;
                return Tasker.error(f.create(e, 810999, e.getMessage()));
            }).toTask();
        }

    }

    // Built by fastjson from the "package" object and the is_event_payload_header flag.
    public static class Config {
        private final PackageConfig packageConfig;
        private final Boolean isEventPayloadHeader;

        @JSONCreator
        public Config(@JSONField(name = "package") PackageConfig packageConfig, @JSONField(name = "is_event_payload_header") Boolean isEventPayloadHeader) {
            this.packageConfig = packageConfig;
            this.isEventPayloadHeader = isEventPayloadHeader;
        }
    }

    // Raw package values from the "package" JSON object; any missing field stays null.
    public static class PackageConfig {
        private final String payload;

        private final String mRetailId;
        private final String mAppKey;
        private final String mConfigId;
        private final String mUserDefinedRetailId;
        private final String mGameId;
        private final String mProjectId;


        @JSONCreator
        public PackageConfig( @JSONField(name = "@retail_id") String retailId,
                       @JSONField(name = "@app_key") String appKey,
                       @JSONField(name = "@game_id") String gameId,
                       @JSONField(name = "backup_retail_id") String backupRetailId,
                       @JSONField(name = "payload") String payload,
                       @JSONField(name = "@config_id") String configId,
                       @JSONField(name = "@project_id") String projectId) {
            this.mRetailId = retailId;
            this.mAppKey = appKey;
            this.payload = payload;
            this.mUserDefinedRetailId = backupRetailId;
            this.mGameId = gameId;
            this.mConfigId = configId;
            this.mProjectId = projectId;
        }
    }
}
