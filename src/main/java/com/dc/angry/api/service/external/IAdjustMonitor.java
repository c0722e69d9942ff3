package com.dc.angry.api.service.external;

/**
 * Adjust attribution monitor.
 */
public interface IAdjustMonitor {

    /**
     * Adjust device id, added to the client-open report.
     */
    String getAdjustId();
}
