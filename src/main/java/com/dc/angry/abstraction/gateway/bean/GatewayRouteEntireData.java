package com.dc.angry.abstraction.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The "data" of a route reply: every region with its lines, the guide (a recommended region id)
 * and the recommended region name.
 */
public class GatewayRouteEntireData {
    @JSONField(name = "list")
    public List<GatewayRouteRegionData> routeItemDataList;
    public String guide;
    public String region;
}
