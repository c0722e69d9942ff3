package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

/**
 * Sends a reset captcha to an e-mail address and resets the password with it.
 */
public interface PasswordResetCallback {

    void sendResetCaptcha(String email);

    void resetPassword(String email, String captcha, String password);
}
