package com.dc.angry.api.service.external;

/** Huawei monitor, registered by name only; nothing implements or calls it. */
public interface IHuaweiMonitor {
}
