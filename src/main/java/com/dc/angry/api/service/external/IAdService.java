package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.task.ITask;

import java.util.Map;

/**
 * Ad facade for the game. Ads are grouped; the methods without a group use "NoGroup".
 */
public interface IAdService {

    void initialize();

    /**
     * Starts loading ads for config.group with the given privacy settings. May be called again.
     */
    void load(AdConfig config);

    /**
     * Same as preloadGroup(count, isPersonalized, "NoGroup").
     */
    void startPreload(int count, boolean isPersonalized);

    void preloadGroup(int count, boolean isPersonalized, String group);

    /**
     * Same as showGroup("NoGroup").
     */
    ITask<String> show();

    /**
     * Shows one cached ad of the group.
     *
     * @return the platform that showed the ad
     */
    ITask<String> showGroup(String group);

    /**
     * Timeouts above 30 (ticks of one second) turn the timeout tips on; 30 or less turns them off.
     */
    void showAdTimeoutTipEnable(int timeout);

    /**
     * Passes a game event to every platform of the groups created so far.
     */
    void setEvent(String name, Map<String, Object> data);

    /**
     * The listener gets an action that asks the user for consent again, and whether ads are
     * personalized.
     *
     * @return an action that removes the listener
     */
    Action0 registerConsentListener(Action2<Action0, Boolean> listener);

    /**
     * Same as registerListenerGroup(listener, "NoGroup").
     */
    Action0 registerStatusListener(Action1<Map<String, Integer>> listener);

    /**
     * The listener gets the number of cached ads per platform.
     *
     * @return an action that removes the listener
     */
    Action0 registerListenerGroup(Action1<Map<String, Integer>> listener, String group);

    /**
     * Load settings from the game.
     */
    class AdConfig {
        /**
         * "Adult" or "Minor" (any case); anything else means unknown.
         */
        public String age;
        /**
         * "Personalized" or "NonPersonalized" (any case); anything else means unknown.
         */
        public String consent;
        /**
         * Group to load; null means "NoGroup".
         */
        public String group;
        public int maxShowCount;

        public AdConfig() {
        }
    }

    /**
     * One configured ad slot. plugin_ad's AdService.AdData extends it.
     */
    class AdElement {
        public final String group;
        public final String platform;
        public final String type;
        public final String placementId;
        public final String jump_url;

        public AdElement(String group, String platform, String type, String placementId,
                         String jump_url) {
            this.group = group;
            this.platform = platform;
            this.type = type;
            this.placementId = placementId;
            this.jump_url = jump_url;
        }
    }

    /**
     * Known ad groups; AdService builds one element list per constant, matched by name ignoring
     * case. Only "NoGroup" is named by code in the project; elements in "SharedGroup" are added
     * to every group instead of forming their own.
     */
    enum AdGroup {
        NoGroup
    }
}
