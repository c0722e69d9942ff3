package com.dc.angry.api.service.internal;

/**
 * The SDK side of the Firebase monitor.
 */
public interface IFirebaseInnerService {

    /**
     * Consent mode for Firebase Analytics: ad storage and ad personalization granted or denied.
     */
    void setConsent(boolean adStorage, boolean adPersonalization);
}
