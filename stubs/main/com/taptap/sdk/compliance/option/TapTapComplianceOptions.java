/*
 * STAND-IN for the TapTap SDK v4's TapTapComplianceOptions, which no registry here serves. Not the
 * real SDK.
 */
package com.taptap.sdk.compliance.option;

/** Compliance settings handed to TapTapSdk.init: the switch-account button and age ranges. */
public class TapTapComplianceOptions {
    final boolean showSwitchAccount;
    final boolean useAgeRange;

    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
        this.showSwitchAccount = showSwitchAccount;
        this.useAgeRange = useAgeRange;
    }
}
