package com.dc.angry.plugin_dc_protocol.bean;

/**
 * The "plugin_dc_protocol" config section. The list fields also cache fetched checklist text.
 */
public class ProtocolConfig {
    private String publisher;
    private boolean isHideRejectBtn;
    private String privateProtocolUrl;
    private String userProtocolUrl;
    private String thirdPartyList;
    private String playerPartyList;

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /** True hides the home page's refuse button. */
    public boolean isHideRejectBtn() {
        return isHideRejectBtn;
    }

    public void setHideRejectBtn(boolean hideRejectBtn) {
        isHideRejectBtn = hideRejectBtn;
    }

    /** The mainland home page's privacy policy link. */
    public String getPrivateProtocolUrl() {
        return privateProtocolUrl;
    }

    public void setPrivateProtocolUrl(String privateProtocolUrl) {
        this.privateProtocolUrl = privateProtocolUrl;
    }

    /** The mainland home page's user agreement link. */
    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public void setUserProtocolUrl(String userProtocolUrl) {
        this.userProtocolUrl = userProtocolUrl;
    }

    public String getThirdPartyList() {
        return thirdPartyList;
    }

    public void setThirdPartyList(String thirdPartyList) {
        this.thirdPartyList = thirdPartyList;
    }

    public String getPlayerPartyList() {
        return playerPartyList;
    }

    public void setPlayerPartyList(String playerPartyList) {
        this.playerPartyList = playerPartyList;
    }
}
