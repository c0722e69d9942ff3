package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA SDK's result listener (vendor AAR, not served).
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
