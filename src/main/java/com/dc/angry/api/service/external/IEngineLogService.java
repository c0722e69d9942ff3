package com.dc.angry.api.service.external;

/** Engine log service, registered by name only; nothing implements or calls it. */
public interface IEngineLogService {
}
