package com.dc.angry.api.service.external;

import com.dc.angry.api.ano.Hide;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

/**
 * Package configuration and SDK initialization.
 */
public interface IPackageService {

    /**
     * Initializes the SDK. Each call runs the whole flow again.
     */
    ITask<AngryVoid> initializeSDK();

    /**
     * Initializes the SDK and migrates data from the old SDK with the given token.
     */
    ITask<AngryVoid> initializeSDKWithMigrate(String token);

    /**
     * Sets the engine device id, then runs initializeSDKWithMigrate(token).
     */
    ITask<AngryVoid> initializeSDKWithMigrate2(String token, String engineDeviceId);

    String getAppKey();

    /**
     * Game id, or "" when none is configured.
     */
    String getGameId();

    /**
     * Retail id, or "-1" when none is set.
     */
    String getRetailId();

    String getSdkVersion();

    /**
     * JSON object mapping each registered external service name to its provider names.
     */
    String getPackageConfig();

    /**
     * Provider names registered for an external service name such as "SocialPayService".
     */
    List<String> getServiceProviders(String api);

    /**
     * Whether a provider is registered for an external service name.
     */
    Boolean isServiceExists(String api, String provider);

    String getPayload();

    boolean isDebug();

    /**
     * Whether the channel provides its own exit UI.
     */
    boolean provideExitUI();

    /**
     * Stores the language chosen by the engine. Empty values are ignored.
     */
    void setEngineLanguage(String language);

    @Hide
    String getEngineLanguage();

    /**
     * Event payload merged into reported events. Ignored until the gateway has an authorization
     * token.
     */
    void setEventPayload(Map<String, Object> payload);

    /**
     * Drops the payload set through setEventPayload.
     */
    void cleanEventPayload();

    /**
     * Log environment for reports. Ignored until the gateway has an authorization token.
     */
    void setLogEnv(String logEnv);

    void setGDPRPermission(Boolean result);

    @Hide
    Boolean isGDPREnabled();
}
