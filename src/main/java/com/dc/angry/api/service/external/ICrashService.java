package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action0;

import java.util.Map;

/**
 * Crash reporting.
 */
public interface ICrashService {

    /**
     * Adds a key/value pair to later crash logs.
     */
    void addStackCustomKey(String key, String value);

    /**
     * Registers a callback run when a crash is caught.
     */
    void registerCrashEvent(Action0 action);

    /**
     * Sends the signal to this app's own process.
     */
    void sendSystemSignal(int signal);

    /**
     * Stores the app version that crash logs report.
     */
    void setAppVersion(String appVersion);

    /**
     * Logs a handled exception.
     */
    void logException2(int errCode, String errType, String errMessage, String context,
                       Map<String, String> params);
}
