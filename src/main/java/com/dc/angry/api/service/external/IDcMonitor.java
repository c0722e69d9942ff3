package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;

/**
 * DC event monitor.
 */
public interface IDcMonitor {

    /**
     * Reports one event.
     *
     * @param name  readable event name; DCEventManagerService passes a Chinese description,
     *              BaseDialog2 passes a monitor point
     * @param key   event key; DCEventManagerService passes ids such as "event_7", BaseDialog2
     *              passes a uid
     * @param data  event data
     */
    void doMonitor(String name, String key, JSONObject data);
}
