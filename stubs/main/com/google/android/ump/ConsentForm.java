/*
 * STAND-IN for Google's User Messaging Platform (com.google.android.ump), which the registry here
 * does not serve: the form's dismiss callback. Not the real library.
 */
package com.google.android.ump;

/**
 * A consent or privacy-options form.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
