/*
 * STAND-IN for the BeiZi ad SDK's BeiZis (com.beizi.fusion), which no registry here serves: takes
 * the call and does nothing. Not the real SDK.
 */
package com.beizi.fusion;

/**
 * BeiZi SDK settings.
 */
public class BeiZis {

    /** Whether the user agreed to the updated transfer protocol. */
    public static void setTransferProtocol(boolean agree) {
    }
}
