package com.dc.angry.api.service.external;

/** Cloud storage service, registered by name only; nothing implements or calls it. */
public interface ICloudStorageService {
}
