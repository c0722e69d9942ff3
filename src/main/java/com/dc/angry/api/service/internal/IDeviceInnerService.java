/*
 * Declares device-level services: client IP, OAID lookup, protocol consent, region and engine
 * info, retail ID, exit handling and third-app tips. OAID is offered both through callbacks and as
 * an ITask.
 */
package com.dc.angry.api.service.internal;

import android.app.Activity;

import com.dc.angry.api.interfaces.IExitMonitor;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.ITask;

public interface IDeviceInnerService {
    String getClientIPAddress();
    /**
     * Delivers its result through the callback instead of a return value, so the result may arrive
     * later.
     */
    void getDcOaid(Action1<String> callback);
    void getMsaOaid(Action1<String> callback);
    boolean isAgreeProtocol();
    void setAgreeProtocol(boolean agreeProtocol);

    ITask<String> wrapperOaid();

    boolean isDeviceIdFromCache();
    boolean isChineseMainland();
    String getEngineInfo(String scene);
    void setVirtualRetailId(String retailId);
    boolean provideExitUI();
    boolean careAboutExit();
    /**
     * Two overloads register an exit monitor as a function returning Boolean or as an
     * IExitMonitor; unregisterExitMonitor takes no argument.
     */
    void registerExitMonitor(Func0<Boolean> exitMonitor);
    void registerExitMonitor(IExitMonitor exitMonitor);
    void unregisterExitMonitor();
    void openThirdAppTips(Action1<Integer> callback, Activity parent);
    void updateClientIp(String ip);
}
