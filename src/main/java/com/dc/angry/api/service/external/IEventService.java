package com.dc.angry.api.service.external;

/** Event service, registered by name only; nothing implements or calls it. */
public interface IEventService {
}
