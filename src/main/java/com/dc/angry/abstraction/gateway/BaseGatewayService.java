package com.dc.angry.abstraction.gateway;

import android.text.TextUtils;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.abs.exception.IGatewayConnectException;
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData;
import com.dc.angry.abstraction.gateway.bean.NetConfig;
import com.dc.angry.abstraction.gateway.bean.ProtocolType;
import com.dc.angry.abstraction.gateway.manager.BaseRouteManager;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.base.ex.DcEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of a gateway service: its config, the lines it hands to the route manager, and the
 * mapping of failed requests to GatewayEx.
 */
public abstract class BaseGatewayService implements IBaseGatewayService, IServiceLifecycle<BaseGatewayService.Config> {

    /**
     * The config section plugin_gateway_tcp. The lines (https, tcp, dcdn) are what the route is
     * fetched over; grouped by the region each host names, they are also the gateway's own route
     * data. Their timeouts (milliseconds) are taken from https.
     */
    public static class Config {
        /** Gw-Key of the gateway. */
        public String gw_key = "";
        /** Authorization token of a Traefik gateway; "" for a plain one. */
        public String authorization = "";
        public NetConfig https;
        public NetConfig tcp;
        public NetConfig dcdn;
    }

    protected Config mConfig = new Config();

    /** The route manager of this gateway. */
    protected abstract BaseRouteManager getRouteManager();

    @Override
    public void onServiceLoad(Config config) {
        mConfig = config == null ? new Config() : config;
        BaseRouteManager routeManager = getRouteManager();
        routeManager.updateHttpsConfig(mConfig.https);
        routeManager.updateTcpConfig(mConfig.tcp);
        routeManager.updateDCDNConfig(mConfig.dcdn);
        if (mConfig.https != null) {
            if (mConfig.https.connect_timeout > 0) {
                routeManager.setConnectTimeout(mConfig.https.connect_timeout);
            }
            routeManager.setRequestTimeout(mConfig.https.request_timeout);
        }
        // The route data built here is kept for the life of the process: the region ids the
        // route reply fills into it stay with it.
        if (routeManager.getSDKCacheRouteData() == null) {
            routeManager.setSDKRouteData(createRouteData());
        }
    }

    public String getGwKey() {
        return mConfig.gw_key == null ? "" : mConfig.gw_key;
    }

    public String getAuthorizationToken() {
        return mConfig.authorization == null ? "" : mConfig.authorization;
    }

    /** A gateway with an Authorization token is a Traefik one. */
    public boolean isTraefikGateway() {
        return !TextUtils.isEmpty(getAuthorizationToken());
    }

    /**
     * The GatewayEx of a failed request: GATEWAY_CONNECT_FAILED for a failed connect,
     * GATEWAY_REQUEST_FAILED for a failed send (sub-code the business code where there is one),
     * GATEWAY_SDK_ERROR for anything else; a GatewayEx is kept.
     */
    protected static DcEx toGatewayEx(Throwable e) {
        if (e instanceof GatewayEx) {
            return (GatewayEx) e;
        }
        Integer code = e instanceof AbsBusinessCodeException ? ((AbsBusinessCodeException) e).getCode() : null;
        if (e instanceof IGatewayConnectException) {
            return GatewayExFactory.GATEWAY_CONNECT_FAILED.create(e, code, e.getMessage());
        }
        if (e instanceof IOException || e instanceof AbsBusinessCodeException) {
            return GatewayExFactory.GATEWAY_REQUEST_FAILED.create(e, code, e.getMessage());
        }
        return GatewayExFactory.GATEWAY_SDK_ERROR.create(e);
    }

    /**
     * The route data of the configured lines: one region per region name, with the hosts of each
     * protocol as "host:port". Region ids stay 0 until a route reply names them.
     */
    private GatewayRouteEntireData createRouteData() {
        Map<String, Map<ProtocolType, List<String>>> regions = new LinkedHashMap<>();
        addLines(regions, ProtocolType.HTTPS, mConfig.https);
        addLines(regions, ProtocolType.DCRPC, mConfig.tcp);
        addLines(regions, ProtocolType.DCDN, mConfig.dcdn);
        GatewayRouteEntireData data = new GatewayRouteEntireData();
        data.routeItemDataList = new ArrayList<>();
        for (Map.Entry<String, Map<ProtocolType, List<String>>> region : regions.entrySet()) {
            List<GatewayProtocolWiringData> sources = new ArrayList<>();
            for (Map.Entry<ProtocolType, List<String>> lines : region.getValue().entrySet()) {
                GatewayProtocolWiringData wiring = new GatewayProtocolWiringData();
                wiring.setProtocol(lines.getKey().name());
                wiring.setHosts(lines.getValue());
                sources.add(wiring);
            }
            GatewayRouteRegionData regionData = new GatewayRouteRegionData();
            regionData.setRegionName(region.getKey());
            regionData.setSources(sources);
            data.routeItemDataList.add(regionData);
        }
        return data;
    }

    private static void addLines(Map<String, Map<ProtocolType, List<String>>> regions, ProtocolType protocol, NetConfig config) {
        if (config == null || config.allHost == null) {
            return;
        }
        for (NetConfig.HostAndPortBean bean : config.allHost) {
            String region = bean.region == null ? "" : bean.region;
            Map<ProtocolType, List<String>> lines = regions.get(region);
            if (lines == null) {
                lines = new LinkedHashMap<>();
                regions.put(region, lines);
            }
            List<String> hosts = lines.get(protocol);
            if (hosts == null) {
                hosts = new ArrayList<>();
                lines.put(protocol, hosts);
            }
            hosts.add(bean.host.contains(":") ? bean.host : bean.host + ":" + bean.port);
        }
    }
}
