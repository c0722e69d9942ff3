package com.dc.angry.api.service.external;

/** OPPO extra service, registered by name only; nothing implements or calls it. */
public interface IOppoExtraService {
}
