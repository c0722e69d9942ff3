/*
 * Typed reply for an account-name check. DataEntity reports whether the account is invalid, which
 * login type it uses and whether a password has been set. The sample above shows these as 0, 0 and
 * false.
 */
package com.dc.angry.plugin_lp_dianchu.response;

public class UserNameCheckBean extends BaseResponseBean<UserNameCheckBean.DataEntity> {

    /*{
        "is_invalid_account": 0,
            "account_login_type": 0,"password_set:false,"
            }*/
    public static class DataEntity {
        private boolean is_invalid_account;
        private int account_login_type;
        /**
         * Same name as the public password_set in QuickGameBean.DataEntity, but private here and
         * reached through the accessors below.
         */
        private boolean password_set;

        public boolean isIs_invalid_account() {
            return is_invalid_account;
        }

        public void setIs_invalid_account(boolean is_invalid_account) {
            this.is_invalid_account = is_invalid_account;
        }

        public int getAccount_login_type() {
            return account_login_type;
        }

        public void setAccount_login_type(int account_login_type) {
            this.account_login_type = account_login_type;
        }

        public boolean isPassword_set() {
            return password_set;
        }

        public void setPassword_set(boolean password_set) {
            this.password_set = password_set;
        }

    }
}
