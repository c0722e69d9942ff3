/*
 * STAND-IN for Google's User Messaging Platform (com.google.android.ump), which the registry here
 * does not serve: every update succeeds and asks for consent until the form has been answered, as
 * for a user in a regulated region. Not the real library.
 */
package com.google.android.ump;

import android.app.Activity;

/**
 * The user's consent state.
 */
public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED,
        UNKNOWN
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    boolean obtained;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return obtained;
    }

    /** The privacy options are offered once the user has answered the consent form. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return obtained ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
