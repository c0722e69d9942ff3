package com.dc.angry.api.service.internal;

/**
 * Device push, as the device service sees it.
 */
public interface IDevicePushInnerService {

    /** Stops the push service; DeviceService calls it when the app exits. */
    void stopPushService();
}
