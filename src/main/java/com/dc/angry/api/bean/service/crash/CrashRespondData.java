package com.dc.angry.api.bean.service.crash;

/**
 * The gateway's reply to a log upload ("sdkerr"): code 0 means stored, info the server's message.
 */
public class CrashRespondData {
    public int code;
    public String info;
}
