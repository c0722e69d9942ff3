/*
 * Lets the SDK service ask a login service to hook compliance callbacks without depending on its
 * concrete class.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

public interface ChannelComplianceRegistrar {
    void registerChannelCompliance();
}
