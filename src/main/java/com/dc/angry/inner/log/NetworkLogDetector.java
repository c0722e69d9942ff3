/*
 * Tracks in-flight network calls by key and rolls them into a context log. start() stores the
 * call, replaces the context if it has expired, tags the call with the current context's hash code
 * and counts it. end() finishes the call, writes failed calls to the backend on their own, and
 * updates the context statistics only when the call belongs to the current context. The backend
 * log service is found lazily on first need.
 */
package com.dc.angry.inner.log;

import android.text.TextUtils;

import com.dc.angry.api.bean.log.NetworkContextLogInfo;
import com.dc.angry.api.bean.log.NetworkLogInfo;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;

import java.util.HashMap;
import java.util.Map;

public class NetworkLogDetector implements INetworkLogDetector {
    public Map<String, NetworkLogInfo> logInfos;
    public NetworkContextLogInfo contextLog;
    public IBackendLogService backendLogService;

    public NetworkLogDetector() {
        logInfos = new HashMap<>();
        contextLog = new NetworkContextLogInfo();
    }

    /**
     * Runs only from start(), so an expired context stays in place until the next call starts; it
     * is archived and dumped before being replaced.
     */
    public final void rotateContextLog() {
        if (contextLog.isExpired()) {
            contextLog.archived();
            getBackendLogService().dumpNetworkContext(contextLog);
            contextLog = new NetworkContextLogInfo();
        }
    }

    public final IBackendLogService getBackendLogService() {
        if (backendLogService == null) {
            backendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return backendLogService;
    }

    @Override
    public void end(String key) {
        NetworkLogInfo logInfo = logInfos.get(key);
        if (logInfo == null) {
            return;
        }
        logInfo.end();
        //独立写入
        if (!logInfo.isSuccess) {
            getBackendLogService().dumpNetworkBroken(logInfo);
        }
        //统计数据写入
        if (logInfo.getRelateContext() == contextLog.hashCode()) {
            if (logInfo.isSuccess) {
                contextLog.successCall(logInfo.exhaust_time);
            } else {
                contextLog.brokenCall();
            }
        }

        // Removing the entry makes a second end() for the same key return early.
        logInfos.remove(key);
    }

    @Override
    public NetworkLogInfo getLogInfo(String key) {
        return logInfos.get(key);
    }

    @Override
    public void start(String key, NetworkLogInfo logInfo) {
        // A repeated key replaces the earlier call's info.
        logInfos.put(key, logInfo);
        rotateContextLog();
        logInfo.start();
        // Must follow rotateContextLog(), so the tag refers to the context that is current now.
        logInfo.setRelateContext(contextLog.hashCode());
        contextLog.newCall();

        // Host and port are taken from the first call that supplies them in each context.
        if (TextUtils.isEmpty(contextLog.getHost())) {
            contextLog.setHost(logInfo.req_host);
        }
        if (TextUtils.isEmpty(contextLog.getPort())) {
            contextLog.setPort(logInfo.req_port);
        }

    }
}
