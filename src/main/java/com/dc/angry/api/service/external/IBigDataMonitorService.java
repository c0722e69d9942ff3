package com.dc.angry.api.service.external;

import java.util.Map;

/**
 * Big-data event reporting.
 */
public interface IBigDataMonitorService {

    /**
     * Reports one event under msgTag (callers use "client_sdk_event"). The values are typed as
     * "?" because callers pass both Map&lt;String, String&gt; and Map&lt;String, Object&gt;.
     */
    void doMonitor(String msgTag, Map<String, ?> extra);
}
