package com.dc.angry.api.service.external;

/** Translate service, registered by name only; nothing implements or calls it. */
public interface ITranslateService {
}
