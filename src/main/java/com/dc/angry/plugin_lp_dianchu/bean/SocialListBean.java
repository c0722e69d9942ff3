package com.dc.angry.plugin_lp_dianchu.bean;

/**
 * One entry of the login list: the user center's login type id, the service name, its icon and
 * its label.
 */
public class SocialListBean {
    public String loginType;
    public String loginName;
    public int socialRes;
    public int nameRes;

    public SocialListBean(String loginType, String loginName, int socialRes, int nameRes) {
        this.loginType = loginType;
        this.loginName = loginName;
        this.socialRes = socialRes;
        this.nameRes = nameRes;
    }
}
