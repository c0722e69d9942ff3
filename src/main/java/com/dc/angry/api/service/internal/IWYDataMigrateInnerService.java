package com.dc.angry.api.service.internal;

import java.util.List;

/**
 * Reads the accounts a former client left on the device.
 */
public interface IWYDataMigrateInnerService {

    void init();

    /**
     * The tourist accounts of the former client, never null.
     */
    List<VKUserInfo> getVKCacheTouristAccount();

    class VKUserInfo {
        public String account;
    }
}
