/*
 * Holds the relative request paths, as string constants, for the user-center, game and sdk server
 * endpoints that the plugin calls. Most paths sit under "usercenter/dcsdk/" or
 * "usercenter/client/", a few under "game/" or "sdk/", and one constant is a bare module name
 * rather than a path. The class has no methods or state. Callers read the constants directly, so
 * each value must match its server route character for character.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

public class ApiEndpoints {
    /**
     * The GameCancelCancellation* paths each undo a pending account cancellation. There is one
     * route per way of identifying the user: phone, account, social login and user here, with the
     * device variant further down.
     */
    public static final String GAME_CANCEL_CANCELLATION_BY_PHONE = "usercenter/dcsdk/GameCancelCancellationByPhone";
    public static final String GAME_CANCEL_CANCELLATION_BY_ACCOUNT = "usercenter/dcsdk/GameCancelCancellationByAccount";
    public static final String GAME_CANCEL_CANCELLATION_BY_SOCIAL = "usercenter/dcsdk/GameCancelCancellationBySocial";
    public static final String GAME_CANCEL_CANCELLATION_USER = "usercenter/dcsdk/GameCancelCancellationUser";
    public static final String GET_ACCOUNT_LOGIN_TYPE = "usercenter/dcsdk/GetAccountLoginType";
    public static final String CHECK_DEVICE_REGISTERED = "usercenter/dcsdk/CheckDeviceRegistered";
    public static final String REGISTER_ALI_PHONE = "usercenter/dcsdk/RegisterAliPhone";
    public static final String GENERATE_EMAIL_CAPTCHA = "usercenter/client/GenerateEmailCaptcha";
    public static final String RESET_PASSWORD_BY_EMAIL = "usercenter/client/ResetPasswordByEmail";
    public static final String GENERATE_WSY_EMAIL_CAPTCHA = "usercenter/client/GenerateWSYEmailCaptcha";
    public static final String BIND_EMAIL = "usercenter/client/BindEmail";
    public static final String LIST_WSY_ACCOUNT_BY_DEVICE_ID = "usercenter/dcsdk/ListWSYAccountByDeviceId";
    public static final String REGISTER_NORMAL = "usercenter/client/RegisterNormal";
    public static final String CHANGE_PASSWORD = "usercenter/client/ChangePassword";
    public static final String CHECK_USER_INFO_IDENTITY = "usercenter/client/CheckUserInfoIdentity";
    public static final String GET_LOGIN_TYPE_BY_ACCOUNT = "usercenter/dcsdk/GetLoginTypeByAccount";
    public static final String GET_GAME_USER_CANCEL_INFO = "usercenter/dcsdk/GetGameUserCancelInfo";
    public static final String USER_LIMIT_INFO = "usercenter/dcsdk/UserLimitInfo";
    public static final String DEVICE_LIMIT_INFO = "usercenter/dcsdk/DeviceLimitInfo";
    public static final String LOGIN_KOWLOON_PAVILION_BY_MAIL = "usercenter/dcsdk/LoginKowloonPavilionByMail";
    /**
     * Carries the same string as GENERATE_EMAIL_CAPTCHA, so both constants reach one endpoint.
     * Editing one leaves the other unchanged.
     */
    public static final String GENERATE_EMAIL_CAPTCHA_ALT = "usercenter/client/GenerateEmailCaptcha";
    public static final String RESET_PASSWORD_BY_EMAIL_AND_TYPE = "usercenter/dcsdk/ResetPasswordByEmailAndType";
    public static final String REGISTER_EMAIL = "usercenter/dcsdk/RegisterEmail";
    public static final String BIND_MAIL_AND_TYPE = "usercenter/dcsdk/BindMailAndType";
    public static final String VIKING_GUEST_LOGIN = "usercenter/dcsdk/VikingGuestLogin";
    public static final String CHECK_BIND_PHONE = "usercenter/dcsdk/CheckBindPhone";
    /**
     * Unlike the neighbouring values, this is a single segment with no slash, naming a module
     * rather than an endpoint path.
     */
    public static final String USERCENTER_MODULE = "usercenter-v4";
    public static final String CHECK_OLD_PHONE_CAPTCHA = "usercenter/dcsdk/CheckOldPhoneCaptcha";
    public static final String LOGIN_KOWLOON_PAVILION = "usercenter/client/LoginKowloonPavilion";
    public static final String CHANGE_BIND_PHONE = "usercenter/dcsdk/ChangeBindPhone";
    public static final String REGISTER_TOURIST = "usercenter/client/RegisterTourist";
    public static final String LOGIN_DEVICE = "usercenter/client/LoginDevice";
    public static final String SOCIAL_LOGIN = "usercenter/client/SocialLogin";
    public static final String WSY_SOCIAL_BIND = "usercenter/client/WSYSocialBind";
    public static final String SOCIAL_BIND = "usercenter/client/SocialBind";
    public static final String FAST_LOGIN = "usercenter/client/FastLogin";
    public static final String GENERATE_PHONE_CAPTCHA = "usercenter/client/GeneratePhoneCaptcha";
    public static final String GENERATE_TOKEN_CAPTCHA = "usercenter/client/GenerateTokenCaptcha";
    /**
     * Lives under "game/" instead of "usercenter/", so it addresses a different server area from
     * most constants here.
     */
    public static final String IS_USER_ALLOWED_TO_PLAY = "game/IsUserAllowToPlay";
    /**
     * This constant and CHANGE_PASSWORD differ only in the "dcsdk" versus "client" segment, as do
     * the two ResetPassword constants below. Picking the wrong one reaches a different route with
     * the same final name.
     */
    public static final String DCSDK_CHANGE_PASSWORD = "usercenter/dcsdk/ChangePassword";
    public static final String DCSDK_RESET_PASSWORD = "usercenter/dcsdk/ResetPassword";
    public static final String CLIENT_RESET_PASSWORD = "usercenter/client/ResetPassword";
    public static final String GET_USER_INFO = "usercenter/dcsdk/GetUserInfo";
    public static final String GET_WSY_USER_INFO = "usercenter/dcsdk/GetWSYUserInfo";
    public static final String BIND_PHONE = "usercenter/dcsdk/BindPhone";
    public static final String GAME_CANCELLATION_USER = "usercenter/dcsdk/GameCancellationUser";
    public static final String GAME_CANCELLATION_CHINESE_USER = "usercenter/dcsdk/GameCancellationChineseUser";
    /**
     * The request goes by the string value, not the constant name. Renaming the constant changes
     * nothing on the wire, while editing the string changes the route.
     */
    public static final String IDENTITY_BIND_LIMIT_AGE = "usercenter/client/IdentityBingLimitAge";
    public static final String DCSDK_LOGIN_KOWLOON_PAVILION = "usercenter/dcsdk/LoginKowloonPavilion";
    public static final String REGISTER_PHONE = "usercenter/dcsdk/RegisterPhone";
    public static final String LOGIN_PHONE = "usercenter/dcsdk/LoginPhone";
    public static final String RESET_PASSWORD_BY_TOKEN = "usercenter/dcsdk/ResetPasswordByToken";
    /**
     * The only path under "sdk/".
     */
    public static final String GET_DOCUMENT_URL = "sdk/GetDocumentUrl";
    public static final String GAME_CANCEL_CANCELLATION_BY_DEVICE = "usercenter/dcsdk/GameCancelCancellationByDevice";
}
