/*
 * Holds the login layout settings: the template name, the primary and secondary methods, and a
 * list of other methods. Feature switches sit in the nested advancedFunction object. Strings start
 * empty and the list starts empty, so none of these fields begin as null.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通和高级登录方式 bean
 */
public class LoginBean {

    //普通和高级登录方式
    public String login_template = "";
    //一级登录方式
    public String primary_login = "";
    //二级登录方式
    public String secondary_login = "";
    //其他登录方式
    public List<String> other_login = new ArrayList<>();

    /**
     * is_need_set_password    :是否需要设置密码
     * is_plate_code           :是否需要国际码手机号
     * need_show_role_info     :是否需要传入角色信息
     * is_hide_loginType_dynamically    :是否需要动态决定一级二级登录
     * is_hide_float_button    :是否需要隐藏悬浮按钮
     */
    public AdvanceFunctionBean advancedFunction = new AdvanceFunctionBean();

    /**
     * Every flag is a primitive boolean and defaults to false, so a switch that is never assigned
     * reads as off.
     */
    public static class AdvanceFunctionBean {
        public boolean account_cancellation_function;//是否开启注销功能
        public boolean is_need_set_password;
        public boolean is_can_change_phone_bind;
        public boolean user_silent_login;
        public boolean is_plate_code;
        public boolean need_show_role_info;
        public boolean is_hide_loginType_dynamically;
        public boolean is_hide_float_button;
    }

}
