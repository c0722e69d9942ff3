package com.dc.angry.api.service.external;

/** Kuaishou monitor, registered by name only; nothing implements or calls it. */
public interface IKuaishouMonitor {
}
