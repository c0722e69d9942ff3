package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.external.ICustomerService;
import com.dc.angry.api.service.external.IPayService;

/**
 * What the game last reported about itself, kept for crash reports and the support page.
 */
public interface IGameInfoCacheService {

    /** The last role the game reported, or null. */
    IPayService.Role getCachedRoleInfo();

    /** Details for the support page, or null while no role is known. */
    ICustomerService.CustomerInfo getCachedCustomerInfo();
}
