package com.dc.angry.api.service.external;

/** Permission management service, registered by name only; nothing implements or calls it. */
public interface IPermissionManageService {
}
