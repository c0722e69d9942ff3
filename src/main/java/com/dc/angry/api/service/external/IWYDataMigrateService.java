package com.dc.angry.api.service.external;

/** WY data migration service, registered by name only; nothing implements or calls it. */
public interface IWYDataMigrateService {
}
