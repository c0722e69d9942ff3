package com.dc.angry.api.service.internal;

import com.dc.angry.api.bean.log.AnrLogInfo;
import com.dc.angry.api.bean.log.CrashLogInfo;
import com.dc.angry.api.bean.log.InteractionLogInfo;
import com.dc.angry.api.bean.log.NetworkContextLogInfo;
import com.dc.angry.api.bean.log.NetworkLogInfo;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.func.Func0;

/**
 * Crash, ANR, network and interaction logs of the SDK.
 */
public interface IBackendLogService {

    void dumpAnr(AnrLogInfo anrLogInfo);

    /** Appends the extra stacks to the report before it is written. */
    void dumpCrash(CrashLogInfo crashLogInfo);

    void dumpInteraction(InteractionLogInfo interactionLogInfo);

    void dumpNetworkBroken(NetworkLogInfo networkLogInfo);

    void dumpNetworkContext(NetworkContextLogInfo networkContextLogInfo);

    INetworkLogDetector getNetworkDetector();

    /** The callback runs after each crash has been reported. */
    void registerCrashCallback(Action0 callback);

    /** The text is appended to each crash stack. */
    void registerExtraStackCallback(Func0<String> callback);
}
