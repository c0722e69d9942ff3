package com.dc.angry.api.service.internal;

import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;

/**
 * The SDK side of the gateway; the gateway service implements it beside IGatewayService.
 */
public interface IGatewayInnerService {

    /** Authorization token of Traefik mode, "" when there is none. */
    String getAuthorizationToken();

    /**
     * Game region id. Same signature as IGatewayService.getGameRegionId, so one method of the
     * gateway service answers both, and the value set through IGatewayService is the one read
     * here.
     */
    String getGameRegionId();

    boolean isTraefikGateway();

    String getGwKey();

    /** Connects to the gateway unless it is connected; fails with the connect error. */
    ITask<AngryVoid> checkGatewayConnection();

    /** True once a line of the gateway has been chosen. */
    boolean isGatewayPrepared();

    void registerGatewayMonitor(IGatewayNetworkChangeListener listener);

    void unregisterGatewayMonitor(IGatewayNetworkChangeListener listener);

    /** Sends the request and parses the respond body into cls; item1 is the respond itself. */
    <T> ITask<Tuple2<IBaseGatewayService.GatewayRespondInfo, T>> distributeWithConvert(IBaseGatewayService.GatewayRequestInfo info, Class<T> cls);
}
