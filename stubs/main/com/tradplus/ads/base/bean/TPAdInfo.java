/*
 * STAND-IN for the TradPlus SDK's TPAdInfo (com.tradplus.ads), which no registry here serves: the
 * fields the project reads, filled with fixed test values. Not the real SDK.
 */
package com.tradplus.ads.base.bean;

/**
 * Facts about one loaded or shown ad.
 */
public class TPAdInfo {
    public String adSourceName;
    public String tpAdUnitId;
    public String requestId;
    /** eCPM in USD, as text. */
    public String ecpm;
    public String ecpmcny;
    public String ecpmPrecision;
    public String ecpmLevel;
}
