/*
 * Typed reply for a password change. DataEntity returns a longe_token and refresh_token pair. The
 * outer class keeps the phone number as its own private field with accessors, beside the data
 * inherited from BaseResponseBean.
 */
package com.dc.angry.plugin_lp_dianchu.response;

public class UpdataPasswordBean extends BaseResponseBean<UpdataPasswordBean.DataEntity> {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public static class DataEntity {
        /*
        "longe_token": "<longe_token>",
        "refresh_token":"<refresh_token>"
        */

        private String longe_token;
        private String refresh_token;

        public String getLonge_token() {
            return longe_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setLonge_token(String longe_token) {
            this.longe_token = longe_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }
    }
}
