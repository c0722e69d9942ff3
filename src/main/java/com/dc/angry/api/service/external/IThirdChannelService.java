/*
 * Declares a channel hook that reports role events with a ChuangKuUserRoleInfo snapshot, opens a
 * main view and reports whether a test environment is active.
 */
package com.dc.angry.api.service.external;

public interface IThirdChannelService {

    class ChuangKuUserRoleInfo {
        public String roleId = "";
        public String roleName = "";
        public String roleLevel = "";
        public int zoneId;
        public String zoneName = "";
        public int serverId;
        public String serverName = "";
        public String professionId = "";
        public String professionName = "";
        public String gender = "";
        public int partyId;
        public String partyName = "";
        public int friendCount;
        public int vip;
        public long roleCreateTime;
        public long power;
        public long remainingSum;
        /**
         * String fields default to "" and ext to "{}", an empty JSON object, so any field left
         * unset is never null when the object is passed to setEvent.
         */
        public String ext = "{}";
    }

    /**
     * The creation time is passed as a string rather than a number.
     */
    void setEvent(int eventType, String createdTimeSeconds, ChuangKuUserRoleInfo roleInfo);

    void mainView();

    boolean isTestEnv();
}
