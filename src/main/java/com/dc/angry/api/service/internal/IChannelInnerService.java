package com.dc.angry.api.service.internal;

/**
 * What the login channel tells the SDK's own services.
 */
public interface IChannelInnerService {

    /**
     * Whether the channel runs in plate-code mode, in which the agreement pages are skipped.
     */
    boolean getPlateCodeStatus();
}
