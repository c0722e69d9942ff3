/*
 * Connects the app's analytics calls to SolarEngineManager. The config from onServiceLoad supplies
 * the app key, channel and debug mode. onServiceStart runs SDK pre-initialisation on application
 * creation and full initialisation on protocol agreement. Identity calls map to the SDK's login,
 * logout and distinct id. Each track method builds an SDK event model, passes it through
 * insertPresetProperties to merge caller parameters and stamp the app key and device id, then
 * hands it to the SDK.
 */
package com.dc.angry.plugin_m_solarengine;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.ISolarEngineMonitorService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ISolarEngineMonitorInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.infos.PresetEventType;
import com.reyun.solar.engine.infos.SEBaseEventModel;
import com.reyun.solar.engine.infos.SECustomEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEOrderEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;

import java.util.Map;

import org.json.JSONObject;

@ServiceProviders({
    @ServiceProvider(ISolarEngineMonitorService.class),
    @ServiceProvider(ISolarEngineMonitorInnerService.class)
})
public class SolarEngineMonitorServiceImpl implements
        ISolarEngineMonitorService, ISolarEngineMonitorInnerService,
        IServiceLifecycle<ISolarEngineMonitorService.Config> {
    // Property names stamped on events twice over: once as SDK-wide preset properties at init, and
    // again on each event in insertPresetProperties.
    private static final String PRESET_EVENT_APP_KEY = "dc_app_key";
    private static final String PRESET_EVENT_DEVICE_ID = "dc_device_id";

    private ISolarEngineMonitorService.Config mConfig;
    IAndroidService mAndroidService;
    IDeviceService mDeviceService;
    IPackageService mPackageService;


    @Override
    public String getChannelId() {
        // Before onServiceLoad has stored a config, this returns "unknown" instead of throwing.
        if (mConfig == null) {
            return "unknown";
        }
        return mConfig.channelId();
    }

    @Override
    public void onServiceStart() {
        mAndroidService.getLifeCycle().getOnApplicationCreate()
                .subscribe(() -> {
                    // preInit needs only the Application and the app key, so it runs ahead of the
                    // full initialize that waits for protocol agreement.
                    SolarEngineManager.getInstance().preInit(mAndroidService.getApplication(), mConfig.appKey());
                });
        mAndroidService.getLifeCycle().getOnAgreeProtocol()
                .subscribe(placeholder -> {
                    // Preset properties are set before initialize. A failure while building them
                    // is swallowed, and startup still goes on to setChannel and initialize.
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put(PRESET_EVENT_APP_KEY, mPackageService.getAppKey());
                        properties.put(PRESET_EVENT_DEVICE_ID, mDeviceService.getDcDeviceId());
                        SolarEngineManager.getInstance().setPresetEventProperties(
                                PresetEventType.All, properties);
                    } catch (Exception ignore) {
                    }
                    SolarEngineManager.getInstance().setChannel(mConfig.channelId());
                    SolarEngineConfig.Builder builder = new SolarEngineConfig.Builder();
                    // Debug mode turns on both SDK logging and the debug model; otherwise the
                    // builder's defaults are used.
                    if (mConfig.debugMode()) {
                        builder.logEnabled();
                        builder.isDebugModel(true);
                    }
                    // The init result callback is empty, so the outcome is not observed here.
                    SolarEngineManager.getInstance().initialize(mAndroidService.getContext(), mConfig.appKey(), builder.build(), result -> {
                    });
                });
    }

    @Override
    public String getSolarEngineId() {
        return SolarEngineManager.getInstance().getDistinctId();
    }

    @Override
    public void setAccountId(String accountId) {
        SolarEngineManager.getInstance().login(accountId);
    }

    @Override
    public void clearAccountId() {
        SolarEngineManager.getInstance().logout();
    }

    @Override
    public void trackAppLogin(String accountId, String projectName, Map<String, Object> preEventParams) {
        // Null custom properties are passed, and insertPresetProperties creates and attaches an
        // object when the model holds none.
        SELoginEventModel model = new SELoginEventModel(accountId, projectName, null);
        insertPresetProperties(model, preEventParams);
        SolarEngineManager.getInstance().trackAppLogin(model);
    }

    @Override
    public void trackAppRegister(String accountId, String projectName, Map<String, Object> preEventParams) {
        SERegisterEventModel model = new SERegisterEventModel(accountId, projectName, null);
        insertPresetProperties(model, preEventParams);
        SolarEngineManager.getInstance().trackAppRegister(model);
    }

    @Override
    public void trackCustomEvent(String eventName, PreEventData preEventData, Map<String, Object> preEventParams) {
        JSONObject properties = new JSONObject();
        if (preEventData != null) {
            // Pay amount and currency are added only when a currency type is present. For example,
            // an empty _currency_type leaves the properties empty even with a nonzero amount.
            if (!TextUtils.isEmpty(preEventData._currency_type)) {
                try {
                    properties.put("_pay_amount", preEventData._pay_amount);
                    properties.put("_currency_type", preEventData._currency_type);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        SECustomEventModel model = new SECustomEventModel(eventName, properties, null);
        insertPresetProperties(model, preEventParams);
        SolarEngineManager.getInstance().track(model);
    }

    private void insertPresetProperties(SEBaseEventModel eventModel, Map<String, Object> preEventParams) {
        if (eventModel == null) {
            return;
        }
        // Works on the model's own properties object, creating and attaching one when it is null,
        // so the additions reach the event the SDK receives.
        JSONObject properties = eventModel.customProperties;
        if (properties == null) {
            properties = new JSONObject();
            eventModel.setCustomProperties(properties);
        }
        try {
            if (preEventParams != null) {
                for (Map.Entry<String, Object> entry : preEventParams.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Entries with a null key or a null value are skipped.
                    if (key != null && value != null) {
                        properties.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The app key and device id are written last, so they replace caller entries with the
            // same names: {dc_app_key: "x", level: 3} ends with level 3 and the real app key. Any
            // exception in this block ends insertion silently, and entries already added stay in
            // place.
            properties.put(PRESET_EVENT_APP_KEY, mPackageService.getAppKey());
            properties.put(PRESET_EVENT_DEVICE_ID, mDeviceService.getDcDeviceId());
        } catch (Exception ignore) {
        }
    }

    @Override
    public void trackOrder(SolarEngineOrderInfo orderInfo, Map<String, Object> preEventParams) {
        try {
            // Converts the caller's order info to the SDK model by serialising it to JSON and
            // parsing it back, so fields carry over only where JSON names match. Any failure is
            // printed and the order is not tracked.
            SEOrderEventModel model = JSON.parseObject(JSON.toJSONString(orderInfo), SEOrderEventModel.class);
            insertPresetProperties(model, preEventParams);
            SolarEngineManager.getInstance().trackOrder(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void trackPurchase(SolarEnginePurchaseInfo purchaseInfo, Map<String, Object> preEventParams) {
        try {
            // Same JSON round trip as trackOrder, applied to the purchase info.
            SEPurchaseEventModel model = JSON.parseObject(JSON.toJSONString(purchaseInfo), SEPurchaseEventModel.class);
            insertPresetProperties(model, preEventParams);
            SolarEngineManager.getInstance().trackPurchase(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onServiceLoad(ISolarEngineMonitorService.Config config) {
        mConfig = config;
    }

    @Override
    public void onServiceUnload() {

    }
}
