package com.dc.angry.api.service.external;

/** Update service, registered by name only; nothing implements or calls it. */
public interface IUpdateService {
}
