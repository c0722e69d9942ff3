package com.dc.angry.plugin_lp_dianchu.bean;

import com.dc.angry.plugin_lp_dianchu.response.BaseResponseBean;

/**
 * Reply of GetLoginTypeByAccount: the uid of the phone user and of the account user with that
 * name, each empty when there is none.
 */
public class AccountTypeBean extends BaseResponseBean<AccountTypeBean.DataEntity> {

    public static class DataEntity {
        public UserInfo phone_user_info;
        public UserInfo account_user_info;
    }

    public static class UserInfo {
        public String uid;
    }
}
