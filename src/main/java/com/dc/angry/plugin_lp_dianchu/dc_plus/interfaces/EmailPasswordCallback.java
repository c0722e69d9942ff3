package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

/**
 * Contract callbacks for sending email captcha and resetting password by email.
 */
public interface EmailPasswordCallback {

    void sendEmailCaptcha(String email);

    void resetPasswordByEmail(String account, String captcha, String newPassword, String email);
}
