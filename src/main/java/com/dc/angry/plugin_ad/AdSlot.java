package com.dc.angry.plugin_ad;

import com.dc.angry.api.service.external.IAdService;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One configured ad slot as AdInnerService keeps it. Slots are told apart by identity; unique
 * numbers them, so two slots of one placement and type still get different dianchu refs.
 */
public class AdSlot {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** The group the slot was configured in. */
    public final String from;
    /** The ad type, "REWARD" unless configured. */
    public final String rewardType;
    public final String platform;
    public final String placementId;
    public final int unique;

    public AdSlot(IAdService.AdElement element) {
        this.from = element.group;
        this.rewardType = element.type;
        this.platform = element.platform;
        this.placementId = element.placementId;
        this.unique = COUNTER.incrementAndGet();
    }
}
