/*
 * Declares a single no-argument loadLibrary operation for implementations.
 */
package com.dc.angry.api.service.internal;

public interface IMsaMdidInnerService {
    void loadLibrary();
}
