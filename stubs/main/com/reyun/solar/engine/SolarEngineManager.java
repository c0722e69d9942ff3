package com.reyun.solar.engine;

import android.content.Context;

import com.reyun.solar.engine.infos.PresetEventType;
import com.reyun.solar.engine.infos.SEBaseEventModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SolarEngine analytics SDK's entry (Reyun; no registry serves it). It sends
 * nothing: it records what the app gives it (app keys, channel, account, preset properties and the
 * tracked event models, in order) so the project's code runs and its calls can be read back.
 */
public class SolarEngineManager {

    private static final SolarEngineManager INSTANCE = new SolarEngineManager();

    public String preInitAppKey;
    public String initAppKey;
    public SolarEngineConfig initConfig;
    public String channel;
    public String accountId;
    public JSONObject presetProperties;
    public final List<SEBaseEventModel> tracked = new ArrayList<>();

    public static SolarEngineManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context, String appKey) {
        preInitAppKey = appKey;
    }

    /** Records the key and config, then answers the callback with 0 (success). */
    public void initialize(Context context, String appKey, SolarEngineConfig config, OnInitializationCallback callback) {
        initAppKey = appKey;
        initConfig = config;
        if (callback != null) {
            callback.onInitializationCompleted(0);
        }
    }

    public void setPresetEventProperties(PresetEventType type, JSONObject properties) {
        presetProperties = properties;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** A fixed id once initialized, null before. */
    public String getDistinctId() {
        return initAppKey == null ? null : "se-distinct-" + initAppKey;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        accountId = null;
    }

    public void trackAppLogin(SEBaseEventModel model) {
        tracked.add(model);
    }

    public void trackAppRegister(SEBaseEventModel model) {
        tracked.add(model);
    }

    public void track(SEBaseEventModel model) {
        tracked.add(model);
    }

    public void trackOrder(SEBaseEventModel model) {
        tracked.add(model);
    }

    public void trackPurchase(SEBaseEventModel model) {
        tracked.add(model);
    }
}
