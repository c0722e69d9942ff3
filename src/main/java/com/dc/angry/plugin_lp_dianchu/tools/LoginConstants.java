/*
 * Holds shared constants for login: storage keys, log prefixes, login type names, request codes
 * and list ids. At class initialisation a static block fills SOCIAL_LOGIN_LIST, an ordered table
 * that maps a type name to its id, icon and label resources. The String and int fields are
 * compile-time constants, so callers compiled against them hold their own copies of the values.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import com.dc.angry.api.R;
import com.dc.angry.plugin_lp_dianchu.bean.SocialListBean;
import com.dc.angry.utils.log.Agl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 静态数据
 */

public class LoginConstants {

    // --------------------------------------------------------------------------

    public static final String LOGOUT_BTN_FLAG_KEY = "dc_logout_btn_flag";
    public static final String LONGE_NAME = "9longe";
    public static final String PHONE_PSW_KEY = "phone_psw";
    public static final String EMAIL_PSW_KEY = "email_psw";
    public static final String PHONE_CAPTCHA_KEY = "phone_captcha";
    /**
     * Holds the same string as DEVICE_TYPE, which is also a key of SOCIAL_LOGIN_LIST.
     */
    public static final String DEVICE_KEY = "device";
    //空
    public static final String EMPTY = "";
    //token key
    public static final String TOKEN_KEY = "token";


    public static final String JUMP_TO_CANCEL_FRAG_TYPE_KEY = "jumpToCancelFragType";
    public static final String JUMP_TO_CANCEL_FRAG_ID_HASH_KEY = "JUMP_TO_CANCELFRAG_ID_HASH";
    //账号登录记录key
    public static final String CURRENT_ACCOUNT_UID_KEY = "current_account_uid";
    public static final String CURRENT_ACCOUNT_LONGE_TOKEN_KEY = "current_account_longe_token";
    //设备登录id
    public static final String DEVICE_LOGIN_ID_KEY = "dianchu_device_login_id";

    //新手机
    public static final String NEW_PHONE_KEY = "new_phone";
    public static final String NEW_PHONE_CAPTCHA_KEY = "new_phone_captcha";
    //当前手机
    public static final String CURRENT_PHONE_KEY = "current_phone";
    public static final String CURRENT_PHONE_CAPTCHA_KEY = "current_phone_captcha";


    // --------------------------------------------------------------------------

    /*日志-前缀*/
    public static final String LOG_REQUEST_PREFIX = "demoSDK>>> request: ";
    public static final String LOG_RESPONSE_PREFIX = "demoSDK>>> response: ";
    /**
     * Prepended to log lines. For example, DialogManager logs LOG_PREFIX + "Dialog attach dialog
     * :" + the dialog's simple class name.
     */
    public static final String LOG_PREFIX = "demoSDK>>>: ";
    /**
     * Ends in U+3000, the full-width ideographic space, not an ASCII space.
     */
    public static final String LOG_TEXT_PREFIX = "demoText>>>:\u3000";

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;


    /*登陆类型*/
    public static final String DEVICE_TYPE = "device"; // 快速游戏
    public static final String ACCOUNT_TYPE = "account"; //  账号密码登陆
    public static final String EMAIL_TYPE = "email"; //  邮箱登陆
    /**
     * PHONE_TYPE and NONE_TYPE have no entry in SOCIAL_LOGIN_LIST, so looking up either one there
     * gives null.
     */
    public static final String PHONE_TYPE = "phone";
    public static final String NONE_TYPE = "none";

    public static final int STATE_ZERO = 0;

    public static final String DOMESTIC = "domestic";
    public static final String ABROAD = "abroad";
    public static final String QUICK = "quick";
    public static final String SDK_NAME = "dianchu";
    public static final String AUTH_START_MSG = "Authorization Start";
    public static final String AUTH_SUCCESS_MSG = "Authorization Success";
    public static final String AUTH_FAILED_MSG = "Authorization Failed";


    /*-----------------------请求code-------------------*/
    public static final int REQUEST_CODE_22 = 22;
    public static final int REQUEST_CODE_23 = 23;
    public static final int REQUEST_CODE_24 = 24;
    public static final int REQUEST_CODE_25 = 25;
    public static final int REQUEST_CODE_26 = 26;

    public static final int CODE_101 = 101;
    public static final int CODE_889 = 889;
    public static final int CODE_207 = 207;

    public static final int COUNT_THREE = 3;

    public static final String GET_ACCOUNTS_ACTION = "get_accounts";

    // --------------------------------------------------------------------------

    /*登录列表id*/
    public static final String ID_100 = "100";
    public static final String ID_DEVICE = "-2"; // 设备-快速游戏
    public static final String ID_ACCOUNT = "1002"; //  账号密码登陆
    public static final String ID_1003 = "1003";
    public static final String ID_EMAIL = "1008"; //     电子邮箱登陆
    public static final String ID_MINUS_3 = "-3";
    public static final String ID_1005 = "1005";
    public static final String ID_1006 = "1006";
    public static final String ID_1009 = "1009";

    /**
     * Ids are strings, so matching them needs equals; "101" and "0101" are different ids.
     */
    public static final String ID_FACEBOOK = "101"; //    Facebook
    public static final String ID_TWITTER = "102"; //     Twitter
    public static final String ID_VKONTAKTE = "103"; //   VK
    /**
     * Also used as the id of the amazona3l entry, so this id appears under two keys of
     * SOCIAL_LOGIN_LIST.
     */
    public static final String ID_GOOGLE = "105"; //      Google
    public static final String ID_WEIXIN = "132"; //      Wechat
    public static final String ID_QQ = "152"; //      QQ
    public static final String ID_PGS = "149"; //      PGS
    public static final String ID_TAPTAP= "159"; //      TAPTAP
    public static final String ID_HUAWEI= "136"; //      HUAWEI
    /**
     * ID_PGS and ID_PGS_RECALL are separate ids, but their list entries share one icon and one
     * label.
     */
    public static final String ID_PGS_RECALL = "189"; //  PGS
    // --------------------------------------------------------------------------


    /*第三方登录列表*/
    public static Map<String, SocialListBean> SOCIAL_LOGIN_LIST = new LinkedHashMap<>();
    static {
        // Runs once, when the class is first initialised. The map is a LinkedHashMap, so iterating
        // it yields device, account and email and then the remaining entries in the order they are
        // put below; putting an existing key again would replace that entry and keep its position.
        // Each key equals the type string passed to its SocialListBean. The amazona3l entry reuses
        // the google id, icon and label, so only its key and type tell it apart.
        Agl.i(LOG_PREFIX + "初始化社交登录数据");
        //设备-快速游戏
        SOCIAL_LOGIN_LIST.put(DEVICE_TYPE, new SocialListBean(ID_DEVICE,DEVICE_TYPE,R.mipmap.dc_login_quick,com.dc.angry.plugin_lp_dianchu.R.string.sdk_game_tourist));
        //账号密码登录
        SOCIAL_LOGIN_LIST.put(ACCOUNT_TYPE, new SocialListBean(ID_ACCOUNT,ACCOUNT_TYPE,R.mipmap.dc_login_account,com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_account));
        //邮箱登录
        SOCIAL_LOGIN_LIST.put(EMAIL_TYPE, new SocialListBean(ID_EMAIL,EMAIL_TYPE,R.mipmap.dc_login_email,com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_captcha));
        //GOOGLE登录-play
        SOCIAL_LOGIN_LIST.put("google", new SocialListBean(ID_GOOGLE,"google",R.mipmap.dc_login_google,com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_google));
        //facebook登录
        SOCIAL_LOGIN_LIST.put("facebook", new SocialListBean(ID_FACEBOOK,"facebook",R.mipmap.dc_login_facebook,com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_facebook));
        //Twitter登录
        SOCIAL_LOGIN_LIST.put("twitter", new SocialListBean(ID_TWITTER, "twitter", R.mipmap.dc_login_twitter, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_twitter));
        //VK登录
        SOCIAL_LOGIN_LIST.put("vkontakte", new SocialListBean(ID_VKONTAKTE, "vkontakte", R.mipmap.dc_login_vk, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_vk));
        //QQ登录
        SOCIAL_LOGIN_LIST.put("qq", new SocialListBean(ID_QQ, "qq", R.mipmap.dc_login_qq, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_qq));
        //Wechat登录
        SOCIAL_LOGIN_LIST.put("weixin", new SocialListBean(ID_WEIXIN, "weixin", R.mipmap.dc_login_wechat, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_wechat));
        //HUAWEI登录
        SOCIAL_LOGIN_LIST.put("huawei", new SocialListBean(ID_HUAWEI, "huawei", R.mipmap.dc_loign_huawei, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_huawei));
        //PGS登录
        SOCIAL_LOGIN_LIST.put("pgs", new SocialListBean(ID_PGS, "pgs", R.mipmap.dc_login_pgs, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_gps));
        //PGS回流用户登录
        SOCIAL_LOGIN_LIST.put("pgs_recall", new SocialListBean(ID_PGS_RECALL, "pgs_recall", R.mipmap.dc_login_pgs, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_gps));
        //TAPTAP登录
        SOCIAL_LOGIN_LIST.put("taptap", new SocialListBean(ID_TAPTAP, "taptap", R.mipmap.dc_login_tap, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_gps));
        //AMAZONA3L登录
        SOCIAL_LOGIN_LIST.put("amazona3l", new SocialListBean(ID_GOOGLE, "amazona3l", R.mipmap.dc_login_google, com.dc.angry.plugin_lp_dianchu.R.string.sdk_login_list_google));

    }


}
