package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

/**
 * AppsFlyer attribution.
 */
public interface IAppsFlyer {

    /**
     * AppsFlyer id of this install. Read synchronously when the client-open report is built.
     */
    String getAfId();

    /**
     * Preinstall attribution value. DeviceService treats a failure the same as an empty value.
     */
    ITask<String> getAfPreInstalled();
}
