package com.dc.angry.plugin_dc_protocol.impl;

/**
 * The choices of a protocol page: its two buttons and its three document links.
 */
public interface IPrivacyListener {

    void agree();

    void refuse();

    void showPrivacyPolicy();

    void showUserAgreement();

    void showThirdPartyList();
}
