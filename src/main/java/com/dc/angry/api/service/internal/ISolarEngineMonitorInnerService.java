/*
 * Exposes one synchronous getter that returns the identifier as a String.
 */
package com.dc.angry.api.service.internal;

/**
 * 获取当前设备solarengine id
 */
public interface ISolarEngineMonitorInnerService {
    String getSolarEngineId();
}
