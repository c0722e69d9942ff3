package com.dc.angry.api.service.external;

/** Wwise audio service, registered by name only; nothing implements or calls it. */
public interface IWwise {
}
