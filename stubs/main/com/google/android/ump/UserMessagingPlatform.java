/*
 * STAND-IN for Google's User Messaging Platform (com.google.android.ump), which the registry here
 * does not serve: the form is a plain dialog with "Consent" and "Do not consent", whose answer is
 * stored as the IAB TCF keys in the default preferences (all purposes and vendors granted or
 * refused). Not the real library.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Entry point of the consent SDK.
 */
public class UserMessagingPlatform {
    private static ConsentInformation information;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null) information = new ConsentInformation();
        return information;
    }

    /** Shows the consent form when consent is still to be given, else calls back at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).obtained) {
            listener.onConsentFormDismissed(null);
        } else {
            showForm(activity, listener);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener);
    }

    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Consent")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(activity, true, listener))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(activity, false, listener))
                .show();
    }

    private static void answer(Activity activity, boolean consent, ConsentForm.OnConsentFormDismissedListener listener) {
        String bits = (consent ? "1" : "0").repeat(10);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_TCString", consent ? "stand-in-consent" : "stand-in-refusal")
                .putString("IABTCF_PurposeConsents", bits)
                .putString("IABTCF_PurposeLegitimateInterests", bits)
                .putString("IABTCF_VendorConsents", (consent ? "1" : "0").repeat(755))
                .apply();
        getConsentInformation(activity).obtained = true;
        listener.onConsentFormDismissed(null);
    }
}
