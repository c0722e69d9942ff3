package com.dc.angry.abstraction.gateway.manager;

import com.dc.angry.api.gateway.IBaseGatewayService;

/**
 * The region the user's gateway requests go to, kept across launches.
 */
public interface IGatewayRegionInfoManager {

    /** -1 when none is kept. */
    int getCurrentRegionId();

    /** "" when none is kept. */
    String getCurrentRegionName();

    IBaseGatewayService.RegionInfo getRegionInfo();

    void removeRegionInfo();

    void saveRegionInfo(IBaseGatewayService.RegionInfo regionInfo);
}
