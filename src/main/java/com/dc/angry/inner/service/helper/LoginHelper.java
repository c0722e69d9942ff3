/*
 * Each user-center call is built as a task chain. A JSON body becomes a gateway request through
 * request(), the gateway service distributes it, and checkRespond() unwraps the reply or throws.
 * After a successful login, the result is also written into the user service, so later calls see
 * the new game user. Logout clears that state in one of two ways. The error mappers turn any
 * failure into the account or login exception family and return an exception that already belongs
 * to that family unchanged.
 */
package com.dc.angry.inner.service.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

/**
 * Logs the user of a login service into the user center (v4) through the gateway and keeps the
 * result as the game user; also maps the errors of logins and account operations.
 * Replies are {"code", "info", "data"}; a code other than 0 fails as UserCenterException.
 */
@ServiceProvider(ILoginHelper.class)
public class LoginHelper implements ILoginHelper {

    /**
     * This is the service path for every request built by request(). uploadAuthInfo replaces it
     * afterwards.
     */
    private static final String USER_CENTER = "usercenter-v4";

    /**
     * The three service fields are never assigned in this class. They are read only when a task
     * step runs or logout is called, so they must be set by then.
     */
    IGatewayService mGatewayService;

    IUserService mUserService;

    IDeviceService mDeviceService;

    @Override
    public boolean isNeedCompareDeviceIdWhenUnregister() {
        return false;
    }

    /**
     * This agrees with the usercenter-v4 service path that every login request uses.
     */
    @Override
    public boolean isV4UserCenter() {
        return true;
    }

    @Override
    public Boolean isThirdLoginType() {
        // Logins through a login service always start at a third-party SDK.
        return true;
    }

    /**
     * Sends the login service's uid and token to usercenter/client/SocialLogin. isTourist is
     * handed back in the result; isChannel only tells how a later logout clears the session.
     */
    @Override
    public ITask<LoginResultInfo> thirdChannelOrSocialLogin(ISocialLoginService.UidAndToken userInfo, String channelType,
                                                            boolean isTourist, boolean isChannel) {
        // The body is assembled inside the task's first step, so the device id and device type are
        // read when that step runs.
        return Tasker.just(() -> {
            JSONObject body = new JSONObject();
            body.put("social_token", userInfo.token);
            body.put("social_uid", userInfo.uid);
            body.put("attach", userInfo.attach);
            body.put("login_type_id", userInfo.getLoginType(false));
            body.put("device_id", mDeviceService.getDcDeviceId());
            body.put("device_type", mDeviceService.getDeviceType());
            // device_os is fixed to "android" and does not come from the device service.
            body.put("device_os", "android");
            return request("usercenter/client/SocialLogin", body);
        }).taskMap(mGatewayService::distribute).map(respond -> {
            JSONObject data = checkRespond(respond);
            // An attach in the reply takes precedence, and without that key the attach sent in is
            // kept. For example, if the reply is {"uid":"u1"} and userInfo.attach is "a", the
            // result's attach is "a". A key present with a null value gives null.
            LoginResultInfo result = new LoginResultInfo(data.getString("uid"), data.getString("longe_token"), isTourist,
                    channelType, data.getString("refresh_token"), data.containsKey("attach") ? data.getString("attach") : userInfo.attach);
            // getBooleanValue yields false when first_login is missing, so a missing flag counts
            // as not the first login.
            result.setFirstLoginTag(data.getBooleanValue("first_login"));
            // The game user is updated before the result is returned. If checkRespond throws, this
            // line is skipped and the previous game user stays in place.
            mUserService.updateGameUserInfo(new ILoginService.UserInfo(result.getUid(), result.getToken(),
                    isTourist, channelType, result.getRefreshToken()));
            return result;
        }).toTask();
    }

    /**
     * Sends a platform's real-name result for the logged-in user to anti-addiction
     * game/UploadAuthInfo.
     */
    @Override
    public ITask<Void> uploadAuthInfo(boolean isVerify, int realNameType, int age, LoginResultInfo loginResultInfo) {
        return Tasker.just(() -> {
            JSONObject body = new JSONObject();
            body.put("account_id", loginResultInfo.getUid());
            body.put("token", loginResultInfo.getToken());
            // provider comes from the login result, not from a parameter, so it is whatever
            // getServiceProvider() holds for that login.
            body.put("provider", loginResultInfo.getServiceProvider());
            body.put("is_verify", isVerify);
            body.put("real_name_type", realNameType);
            body.put("age", age);
            // request() sets the usercenter path first, and the next line overwrites it. This
            // order matters: setting anti-addiction before calling request() would be lost.
            IBaseGatewayService.GatewayRequestInfo info = request("game/UploadAuthInfo", body);
            info.servicePath = "anti-addiction";
            return info;
        }).taskMap(mGatewayService::distribute).<Void>map(respond -> {
            checkRespond(respond);
            return null;
        }).toTask();
    }

    @Override
    public void thirdChannelLogout(boolean isChannel) {
        // A channel logout ends the account as well; a social one only the game's login.
        if (isChannel) {
            mUserService.cleanUserCache();
        } else {
            mUserService.updateGameUserInfo(null);
        }
    }

    /**
     * The checks run from the most specific case to the catch-all. An AccountEx passes through as
     * is, so mapping an already mapped error does not wrap it twice.
     */
    @Override
    public IAccountService.AccountEx wrapperException(Throwable throwable) {
        if (throwable instanceof IAccountService.AccountEx) {
            return (IAccountService.AccountEx) throwable;
        }
        if (throwable instanceof UserCenterException) {
            UserCenterException ex = (UserCenterException) throwable;
            // The user-center code and user message become the account error's code and message. A
            // payload, when present, is attached as JSON text.
            IAccountService.AccountEx wrapper = IAccountService.AccountExFactory.ACCOUNT_UCENTER_ERROR.create(ex, ex.getCode(), ex.getUserMessage());
            if (ex.getPayload() != null) {
                wrapper.setPluginPayload(ex.getPayload().toJSONString());
            }
            return wrapper;
        }
        if (throwable instanceof IBaseGatewayService.GatewayEx) {
            return IAccountService.AccountExFactory.ACCOUNT_GATEWAY_ERROR.create(throwable);
        }
        return IAccountService.AccountExFactory.ACCOUNT_UNKNOWN.create(throwable);
    }

    @Override
    public ITask<ILoginService.UserInfo> doOnErrorForLogin(Throwable throwable) {
        // This returns a task that has already failed with the mapped error, so a chain that uses
        // it fails with a login exception instead of the raw one.
        return Tasker.error(toLoginEx(throwable));
    }

    @Override
    public <T> ITask<T> doOnErrorForAccount(Throwable throwable) {
        // This works like doOnErrorForLogin but uses the account mapping. The type parameter lets
        // it stand in for a task of any result type.
        return Tasker.error(wrapperException(throwable));
    }

    private static ILoginService.LoginEx toLoginEx(Throwable throwable) {
        if (throwable instanceof ILoginService.LoginEx) {
            return (ILoginService.LoginEx) throwable;
        }
        if (throwable instanceof ISocialLoginService.SocialEx) {
            // The cast relies on every SocialEx being a DcEx. Otherwise it throws
            // ClassCastException.
            DcEx ex = (DcEx) throwable;
            // Cancellation is recognised by comparing codes with a freshly created SOCIAL_CANCEL
            // exception. A matching code maps to LOGIN_THIRD_CANCEL and any other code to
            // LOGIN_THIRD_ERROR. Both carry the plugin's code and message.
            ILoginService.LoginExFactory factory = ex.getCode() == ISocialLoginService.SocialExFactory.SOCIAL_CANCEL.create().getCode()
                    ? ILoginService.LoginExFactory.LOGIN_THIRD_CANCEL : ILoginService.LoginExFactory.LOGIN_THIRD_ERROR;
            return factory.create(ex, ex.getPluginCode(), ex.getPluginMessage());
        }
        if (throwable instanceof UserCenterException) {
            UserCenterException ex = (UserCenterException) throwable;
            return ILoginService.LoginExFactory.LOGIN_UCENTER_ERROR.create(ex, ex.getCode(), ex.getUserMessage());
        }
        // GatewayEx is checked before AuthEx, so a throwable that is both is reported as a gateway
        // error.
        if (throwable instanceof IBaseGatewayService.GatewayEx) {
            return ILoginService.LoginExFactory.LOGIN_GATEWAY_ERROR.create(throwable);
        }
        if (throwable instanceof IAuthenticateService.AuthEx) {
            return ILoginService.LoginExFactory.LOGIN_AUTHENTICATE_ERROR.create(throwable);
        }
        return ILoginService.LoginExFactory.LOGIN_UNKNOWN.create(throwable);
    }

    private static IBaseGatewayService.GatewayRequestInfo request(String httpPath, JSONObject body) {
        IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
        // Callers can still change servicePath on the returned object, as uploadAuthInfo does.
        info.servicePath = USER_CENTER;
        info.httpPath = httpPath;
        // The body is serialized at this point, so changes made to the JSONObject afterwards are
        // not sent.
        info.setBody(body.toJSONString());
        return info;
    }

    /** The reply's data; a code other than 0 throws UserCenterException with info and data. */
    private static JSONObject checkRespond(IBaseGatewayService.GatewayRespondInfo respond) {
        JSONObject reply = JSON.parseObject(respond.body);
        // getIntValue gives 0 when "code" is missing, so a reply without a code counts as success.
        int code = reply.getIntValue("code");
        JSONObject data = reply.getJSONObject("data");
        if (code != 0) {
            throw new UserCenterException(reply.getString("info"), code, data == null ? null : data.toJSONString(), null);
        }
        // A successful reply without data becomes an empty object, so callers' getString calls
        // return null instead of failing on a null reference. For example, {"code":0} gives {}.
        return data == null ? new JSONObject() : data;
    }
}
