package com.dc.angry.abstraction.gateway.bean;

/**
 * The "sdk_route" event of one route fetch: process is START, PROCESS or END, state 1 for
 * success and 0 for failure.
 */
public class SDKRouteBean {
    public int traceId;
    public String process;
    public String protocol;
    public int state;
}
