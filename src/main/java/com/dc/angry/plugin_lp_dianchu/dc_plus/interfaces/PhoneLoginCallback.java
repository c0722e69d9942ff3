/*
 * Starts a phone login by number, or registers with login type, user name, check code and code
 * type.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

public interface PhoneLoginCallback {

    void onPhoneLogin(String phoneNumber);

    void onPhoneRegister(String loginType, String userName, String checkCode, String codeType);
}
