package com.dc.angry.api.service.internal;

/** Plugin service (key "_"), registered by name only; nothing implements or calls it. */
public interface IPluginService {
}
