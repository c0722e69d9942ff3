/*
 * STAND-IN for the TapTap SDK v4's TapTapReview, which no registry here serves: opens the game's
 * review page in the TapTap app (com.taptap) by intent. Not the real SDK.
 */
package com.taptap.sdk.review;

import android.content.Intent;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;

/** The game's review page on TapTap. */
public final class TapTapReview {
    private TapTapReview() {
    }

    /** Opens the review page of the client given to TapTapSdk.init; nothing before init. */
    public static void openReview() {
        if (TapTapSdk.getContext() == null) {
            return;
        }
        TapTapSdk.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("taptap://taptap.cn/review?client_id=" + TapTapSdk.getClientId()))
                .setPackage(TapTapSdk.TAPTAP_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
