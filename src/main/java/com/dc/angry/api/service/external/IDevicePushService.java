package com.dc.angry.api.service.external;

/** Device push service, registered by name only; nothing implements or calls it. */
public interface IDevicePushService {
}
