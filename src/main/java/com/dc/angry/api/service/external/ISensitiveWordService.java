package com.dc.angry.api.service.external;

/** Sensitive word service, registered by name only; nothing implements or calls it. */
public interface ISensitiveWordService {
}
