package com.dc.angry.api.service.external;

import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.task.ITask;

/**
 * SDK gateway. isGame() and the request, respond and error types come from IBaseGatewayService.
 */
public interface IGatewayService extends IBaseGatewayService {

    /**
     * Sends one request through the gateway. Failures arrive as GatewayEx.
     */
    ITask<GatewayRespondInfo> distribute(GatewayRequestInfo info);

    /**
     * Game region id as a decimal string.
     */
    String getGameRegionId();

    /**
     * GatewayRouteManager writes the IP-derived region id here. The getter is declared too so
     * Kotlin can use the gameRegionId property.
     */
    void setGameRegionId(String gameRegionId);
}
