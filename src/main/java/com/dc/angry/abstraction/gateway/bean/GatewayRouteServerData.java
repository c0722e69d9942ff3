/*
 * Holds a route reply as fastjson maps it: "success" goes to isRespondSuccess, the payload to
 * data.
 */
package com.dc.angry.abstraction.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A route reply: {"success":true,"data":{...}}.
 */
public class GatewayRouteServerData {
    @JSONField(name = "success")
    public boolean isRespondSuccess;
    public GatewayRouteEntireData data;
}
