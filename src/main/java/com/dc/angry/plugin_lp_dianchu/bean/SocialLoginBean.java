package com.dc.angry.plugin_lp_dianchu.bean;

/**
 * A login button of a login dialog and, once the social service answered, what is sent to
 * SocialLogin: loginType is the user center's type id, sociaType the service name.
 */
public class SocialLoginBean {
    public String loginType;
    public String sociaType;
    public int sociaIconRes;
    public String accountUid;
    public String attach;
    public String email;
}
