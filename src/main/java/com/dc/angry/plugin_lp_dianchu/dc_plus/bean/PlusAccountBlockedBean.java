package com.dc.angry.plugin_lp_dianchu.dc_plus.bean;

import com.dc.angry.plugin_lp_dianchu.response.BaseResponseBean;

/**
 * Reply of DeviceLimitInfo / UserLimitInfo: the ban of the account and of the device, each for the
 * whole account center and for this game.
 */
public class PlusAccountBlockedBean extends BaseResponseBean<PlusAccountBlockedBean.DataEntity> {

    public static class DataEntity {
        public BlockInfo account_user;
        public BlockInfo game_user;
        public BlockInfo account_device;
        public BlockInfo game_device;
    }

    /**
     * limit_status indexes the ban reasons; end_time is in epoch seconds, 0 for ever.
     */
    public static class BlockInfo {
        public boolean limit_tag;
        public int limit_status;
        public int end_time;
    }
}
