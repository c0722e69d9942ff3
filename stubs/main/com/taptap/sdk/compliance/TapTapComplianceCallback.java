/*
 * STAND-IN for the TapTap SDK v4's TapTapComplianceCallback, which no registry here serves. Not the
 * real SDK.
 */
package com.taptap.sdk.compliance;

import java.util.Map;

/** Compliance events of the started player, by code (500 may play, 1000 exited, 1001 switch account, ...). */
public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, Object> extra);
}
