package com.dc.angry.abstraction.gateway.bean;

/**
 * The user's network type and locale, attached to connect logs.
 */
public class UserNetworkInfo {
    private String netStatus;
    private String locale;

    public String getNetStatus() {
        return netStatus;
    }

    public String getLocale() {
        return locale;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
