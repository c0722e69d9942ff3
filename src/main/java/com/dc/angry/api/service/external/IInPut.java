package com.dc.angry.api.service.external;

/** Input service, registered by name only; nothing implements or calls it. */
public interface IInPut {
}
