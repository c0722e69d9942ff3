package com.dc.angry.api.service.external;

/** Firebase service, registered by name only; nothing implements or calls it. */
public interface IFirebase {
}
