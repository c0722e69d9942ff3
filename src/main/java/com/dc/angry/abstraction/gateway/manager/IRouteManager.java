package com.dc.angry.abstraction.gateway.manager;

import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData;
import com.dc.angry.abstraction.gateway.bean.NetConfig;
import com.dc.angry.abstraction.gateway.bean.RouteStage;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.RegionInfo;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

/**
 * Holds the gateway's lines and route data, fetches the route and picks a region for a requester.
 * Timeouts are in milliseconds.
 */
public interface IRouteManager {

    int getConnectTimeout();

    void setConnectTimeout(int connect_timeout);

    int getRequestTimeout();

    void setRequestTimeout(int request_timeout);

    boolean isNeedIPPriority();

    void setNeedIPPriority(boolean needIPPriority);

    /** The regions and lines the SDK itself sends through. */
    void setSDKRouteData(GatewayRouteEntireData gatewayRouteEntireData);

    /** The local lines the route is fetched over, one config per protocol. */
    void updateHttpsConfig(NetConfig httpsNetConfig);

    void updateTcpConfig(NetConfig tcpNetConfig);

    void updateDCDNConfig(NetConfig dcdnNetConfig);

    /** A requester of clazz for regionName, or for the region the rules pick when it is null. */
    <T extends IGatewayRequester> ITask<T> getRequester(Class<T> clazz, String regionName, boolean isGame);

    ITask<GatewayRouteEntireData> getRouteData(boolean isGame);

    RouteStage getRouteStage();

    GatewayRouteEntireData getGameRouteData();

    /** Sends the route request over the given lines of each protocol. */
    Tasker<GatewayRespondInfo> getHttpsRespondInfo(GatewayProtocolWiringData data);

    Tasker<GatewayRespondInfo> getDCDNRespondInfo(GatewayProtocolWiringData data);

    Tasker<GatewayRespondInfo> getTcpRespondInfo(GatewayProtocolWiringData data);

    void saveRegionInfo(RegionInfo regionInfo);

    int getCurrentRegionId();

    String getCurrentRegionName();

    <T extends IGatewayRequester> T createRequesterByClass(Class<T> clazz, GatewayRouteRegionData info);

    /** Drops the cached region; true when something was dropped. */
    boolean clearRegionInfo();
}
