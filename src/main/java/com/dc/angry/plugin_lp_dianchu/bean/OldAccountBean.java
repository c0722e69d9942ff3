package com.dc.angry.plugin_lp_dianchu.bean;

import java.util.List;

/**
 * The former client's account cache: each account as [account, secret] or [account, secret,
 * type], and its last third-party login.
 */
public class OldAccountBean {
    private List<List<String>> accounts;
    private String loginPlatform;
    private String thirdUid;

    public List<List<String>> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<List<String>> accounts) {
        this.accounts = accounts;
    }

    public String getLoginPlatform() {
        return loginPlatform;
    }

    public void setLoginPlatform(String loginPlatform) {
        this.loginPlatform = loginPlatform;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }
}
