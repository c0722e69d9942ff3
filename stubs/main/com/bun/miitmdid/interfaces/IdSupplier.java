package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA SDK's id holder (vendor AAR, not served): only the OAID.
 */
public interface IdSupplier {
    String getOAID();
}
