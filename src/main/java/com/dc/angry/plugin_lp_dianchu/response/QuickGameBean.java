/*
 * Typed reply for a quick or phone login. DataEntity carries the account identity, the login type
 * and the two tokens the server returns. The outer class adds phone, captcha, login type and
 * password as public fields next to what it inherits from BaseResponseBean. Callers read
 * DataEntity through its getters, apart from password_set, which has no accessors.
 */
package com.dc.angry.plugin_lp_dianchu.response;

public class QuickGameBean extends BaseResponseBean<QuickGameBean.DataEntity> {

    /**
     * These four fields sit on the response object itself, not inside DataEntity, so they are
     * separate from the phone and password in the data block and are reached without accessors.
     */
    public String phone;
    public String captcha;
    public String loginType;
    public String password;

    public static class DataEntity {
        /*
        "phone": "<phone>",
        "is_invalid_account": 0,
        "is_first": 0,
        "account": "<account>",
        "account_login_type": 2,
        "password": "<password>",
        "userName": "<user_name>",
        "uid": "<uid>",
        "longe_token": "<longe_token>",
        "refresh_token":"<refresh_token>"
        */

        private String phone;
        private boolean is_invalid_account;
        private boolean is_first;
        private String account;
        private int account_login_type;
        private String password;
        private String userName;
        private String uid;
        /**
         * The login service stores a token of this same name on the saved account after a fast
         * login succeeds.
         */
        private String longe_token;
        private String refresh_token;
        /**
         * Public and without a getter or setter, unlike the private fields above;
         * UserNameCheckBean.DataEntity holds a flag of the same name behind accessors.
         */
        public boolean password_set;

        public String getPhone() {
            return phone;
        }

        public boolean isIs_invalid_account() {
            return is_invalid_account;
        }

        public boolean isIs_first() {
            return is_first;
        }

        public String getAccount() {
            return account;
        }

        public int getAccount_login_type() {
            return account_login_type;
        }

        public String getPassword() {
            return password;
        }

        public String getUserName() {
            return userName;
        }

        public String getUid() {
            return uid;
        }

        public String getLonge_token() {
            return longe_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setIs_invalid_account(boolean is_invalid_account) {
            this.is_invalid_account = is_invalid_account;
        }

        public void setIs_first(boolean is_first) {
            this.is_first = is_first;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setAccount_login_type(int account_login_type) {
            this.account_login_type = account_login_type;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setLonge_token(String longe_token) {
            this.longe_token = longe_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }
    }
}
