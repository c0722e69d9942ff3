/*
 * Implements IAccountService by forwarding every call unchanged to one IAccountOperator.
 * operator() builds that operator the first time any method runs. The choice follows
 * mLoginHelper.isV4UserCenter() at that moment and is then fixed for the life of this object, even
 * if the helper's answer changes later. Each public method's task, or for deleteToken the side
 * effect, comes entirely from the operator.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.bean.service.login.UserInfoData;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;
import com.dc.angry.inner.service.helper.account.AccountOperatorV3;
import com.dc.angry.inner.service.helper.account.AccountOperatorV4;
import com.dc.angry.inner.service.helper.account.IAccountOperator;

import java.util.List;

/**
 * Hands each account call to the operator of the user center in use: AccountOperatorV4 when the
 * login helper says v4, else AccountOperatorV3. The operator is made and injected on first use.
 */
@ServiceProvider(IAccountService.class)
public class AccountService implements IAccountService {

    /**
     * Package-private and not assigned in this class. operator() reads it only on the first call;
     * if it is still null then, that call throws a NullPointerException.
     */
    ILoginHelper mLoginHelper;

    /**
     * Null until the first account call; after that it holds the same operator for every later
     * call.
     */
    private IAccountOperator mOperator;

    /**
     * synchronized so two threads making the first call together create and inject only one
     * operator. Later calls still take the lock, but they only return the cached instance.
     */
    private synchronized IAccountOperator operator() {
        if (mOperator == null) {
            IAccountOperator operator = mLoginHelper.isV4UserCenter() ? new AccountOperatorV4() : new AccountOperatorV3();
            // inject() runs before the operator is stored, so no caller ever receives one that has
            // not been injected. If inject throws, mOperator stays null and the next call starts
            // over.
            operator.inject();
            mOperator = operator;
        }
        return mOperator;
    }

    /**
     * This and every method below pass their arguments straight to the operator and add no checks.
     * Validation, errors and the returned task all come from the operator.
     */
    @Override
    public ITask<AngryVoid> bind(String platform) {
        return operator().bind(platform);
    }

    @Override
    public ITask<AngryVoid> unBind(String platform) {
        return operator().unBind(platform);
    }

    @Override
    public ITask<ILoginService.UserInfo> tokenLogin() {
        return operator().tokenLogin();
    }

    @Override
    public ITask<List<String>> getBindingList() {
        return operator().getBindingList();
    }

    @Override
    public ITask<UserInfoData> queryUserInfo() {
        return operator().queryUserInfo();
    }

    @Override
    public ITask<ILoginService.UserInfo> emailLogin(String email, String password) {
        return operator().emailLogin(email, password);
    }

    @Override
    public ITask<AngryVoid> accountBindEmail(String email, String captcha) {
        return operator().accountBindEmail(email, captcha);
    }

    @Override
    public ITask<AngryVoid> checkOldMailCaptcha(String email, String captcha) {
        return operator().checkOldMailCaptcha(email, captcha);
    }

    /**
     * flag is forwarded as given; its meaning is left to the operator.
     */
    @Override
    public ITask<AngryVoid> resetPasswordByEmail(String email, String captcha, String password, int flag) {
        return operator().resetPasswordByEmail(email, captcha, password, flag);
    }

    @Override
    public ITask<ILoginService.UserInfo> registerAccountFromEmail(String email, String captcha, String password, String name, String idCard) {
        return operator().registerAccountFromEmail(email, captcha, password, name, idCard);
    }

    @Override
    public ITask<Boolean> checkEmailIsBind(String email) {
        return operator().checkEmailIsBind(email);
    }

    @Override
    public ITask<List<String>> getEmailListByDeviceId(String deviceId) {
        return operator().getEmailListByDeviceId(deviceId);
    }

    @Override
    public ITask<AngryVoid> getCaptchaFromEmail(String email, int captchaType) {
        return operator().getCaptchaFromEmail(email, captchaType);
    }

    @Override
    public ITask<AngryVoid> changeBindEmail(String email, String captcha, String oldEmail, String oldEmailCaptcha) {
        return operator().changeBindEmail(email, captcha, oldEmail, oldEmailCaptcha);
    }

    @Override
    public ITask<AngryVoid> unregisterAccount() {
        return operator().unregisterAccount();
    }

    @Override
    public ITask<AngryVoid> revokeUnregisterAccount() {
        return operator().revokeUnregisterAccount();
    }

    @Override
    public ITask<ILoginService.UserInfo> refreshUserToken() {
        return operator().refreshUserToken();
    }

    /**
     * Also goes through operator(), so calling deleteToken before anything else still creates and
     * injects the operator.
     */
    @Override
    public void deleteToken() {
        operator().deleteToken();
    }
}
