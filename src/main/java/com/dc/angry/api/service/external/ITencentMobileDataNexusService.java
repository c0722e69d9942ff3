package com.dc.angry.api.service.external;

/** Tencent mobile data nexus service, registered by name only; nothing implements or calls it. */
public interface ITencentMobileDataNexusService {
}
