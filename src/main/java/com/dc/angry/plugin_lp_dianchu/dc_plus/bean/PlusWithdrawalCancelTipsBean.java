/*
 * Response wrapper for cancelling a pending account deletion. Its data carries the uid and the two
 * tokens.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.bean;

import com.dc.angry.plugin_lp_dianchu.response.BaseResponseBean;

/**
 * Desc 撤销注销接口
 */
public class PlusWithdrawalCancelTipsBean extends BaseResponseBean<PlusWithdrawalCancelTipsBean.DataEntity> {
    /**
     * Stored on the outer response object, not inside DataEntity.
     */
    public int loginType;


    /**
     * Plain holder for uid, longe_token and refresh_token, each with a getter and a setter.
     */
    public static class DataEntity {
        private String uid;
        private String longe_token;

        public String getLonge_token() {
            return longe_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getUid() {
            return uid;
        }

        public void setLonge_token(String longe_token) {
            this.longe_token = longe_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        private String refresh_token;
    }
}
