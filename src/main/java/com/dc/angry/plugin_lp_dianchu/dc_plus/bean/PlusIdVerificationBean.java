/*
 * Response wrapper whose data holds an is_adult flag, defaulting to -1, and an age, defaulting to
 * 0.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.bean;

import com.dc.angry.plugin_lp_dianchu.response.BaseResponseBean;

public class PlusIdVerificationBean extends BaseResponseBean<PlusIdVerificationBean.DataEntity> {

    public static class DataEntity {

        public int is_adult = -1;

        public int age = 0;

    }
}
