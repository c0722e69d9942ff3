package com.dc.angry.api.interfaces.log;

import com.dc.angry.api.bean.log.NetworkLogInfo;

/**
 * Follows gateway calls by trace key, from start to end, and counts them per period.
 */
public interface INetworkLogDetector {

    /** Starts timing the call of key. */
    void start(String key, NetworkLogInfo logInfo);

    /** The running call of key, or null. */
    NetworkLogInfo getLogInfo(String key);

    /** Ends the call of key; a failed call is written at once. */
    void end(String key);
}
