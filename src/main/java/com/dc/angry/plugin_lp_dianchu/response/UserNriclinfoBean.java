/*
 * Typed reply for the user's account details: phone, bound mail addresses, registry type, adult
 * and extra-bonus flags, linked social types and phone-change limits. The two small nested classes
 * are the element types of DataEntity's lists. Only the mail-list setter does more than assign,
 * because it turns null into an empty list.
 */
package com.dc.angry.plugin_lp_dianchu.response;

import java.util.ArrayList;
import java.util.List;

public class UserNriclinfoBean extends BaseResponseBean<UserNriclinfoBean.DataEntity> {


    public static class ChangePhoneLimitBean {
        /**
         * Any instance built without other values keeps these defaults: a 30-day window and 1
         * change.
         */
        public int day = 30;
        public int number = 1;

    }

    public static class EmailData {
        public String mail;
        public String mail_type;
    }

    public static class DataEntity {
        private String phone;
        // 只要不是空，就代表账户已经进行了邮箱账户绑定。表示为绑定的邮箱。
        private List<EmailData> mail_info_list;
        private int registry_type;
        private String email;
        private List<ChangePhoneLimitBean> change_phone_limit;
        private int is_extra_bonus;// 是否开启领取额外奖励功能
        private int is_adult;
        /**
         * Declared as ArrayList rather than List, so the setter accepts only an ArrayList and the
         * getter returns one.
         */
        private ArrayList<String> social_type_list;

        public List<ChangePhoneLimitBean> getChange_phone_limit() {
            return change_phone_limit;
        }

        public String getEmail() {
            return email;
        }

        public int getIs_adult() {
            return is_adult;
        }

        public int getIs_extra_bonus() {
            return is_extra_bonus;
        }

        public List<EmailData> getMail_info_list() {
            return mail_info_list;
        }

        public String getPhone() {
            return phone;
        }

        public int getRegistry_type() {
            return registry_type;
        }

        public ArrayList<String> getSocial_type_list() {
            return social_type_list;
        }

        public void setChange_phone_limit(List<ChangePhoneLimitBean> change_phone_limit) {
            this.change_phone_limit = change_phone_limit;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setIs_adult(int is_adult) {
            this.is_adult = is_adult;
        }

        public void setIs_extra_bonus(int is_extra_bonus) {
            this.is_extra_bonus = is_extra_bonus;
        }

        public void setMail_info_list(List<EmailData> mail_info_list) {
            // Null becomes a new empty list. After any call to this setter the getter returns a
            // non-null list; for example, passing null gives a list of size 0. If the setter is
            // never called, the field stays null.
            if (mail_info_list == null) {
                this.mail_info_list = new ArrayList<>();
            } else {
                this.mail_info_list = mail_info_list;
            }
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRegistry_type(int registry_type) {
            this.registry_type = registry_type;
        }

        public void setSocial_type_list(ArrayList<String> social_type_list) {
            this.social_type_list = social_type_list;
        }
    }
}
