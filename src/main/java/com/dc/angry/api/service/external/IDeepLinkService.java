package com.dc.angry.api.service.external;

/** Deep link service, registered by name only; nothing implements or calls it. */
public interface IDeepLinkService {
}
