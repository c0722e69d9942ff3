package com.dc.angry.abstraction.gateway.bean;

/**
 * Where the route data comes from: the fetched app route, or the local config before that.
 */
public enum RouteStage {
    APP_ROUTE,
    WEB_CONFIG
}
