package com.dc.angry.plugin_lp_dianchu.bean;

/**
 * A row of the bind-social list: the service name, its login type id, icon and whether it is
 * bound.
 */
public class BindSocialBean {
    public String socialName;
    public String socialType;
    public int socialRes;
    public boolean isBind;
}
