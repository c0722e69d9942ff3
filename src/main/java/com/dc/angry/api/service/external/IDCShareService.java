package com.dc.angry.api.service.external;

/** DC share service, registered by name only; nothing implements or calls it. */
public interface IDCShareService {
}
