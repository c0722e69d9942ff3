package com.dc.angry.api.service.external;

/**
 * Remote push service.
 */
public interface IPushService {

    /**
     * Disconnects from the push channel. The account operators call it on logout.
     */
    void disconnectPush();
}
