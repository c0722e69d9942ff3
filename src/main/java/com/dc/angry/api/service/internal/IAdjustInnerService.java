package com.dc.angry.api.service.internal;

/**
 * The SDK side of the Adjust monitor.
 */
public interface IAdjustInnerService {

    /**
     * Google's DMA consent for Adjust: whether the EEA rules apply, and the consents for ad
     * personalization and ad user data.
     */
    void setGoogleDma(boolean eeaApplies, boolean adPersonalization, boolean adUserData);
}
