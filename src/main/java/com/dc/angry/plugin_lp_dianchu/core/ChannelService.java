/*
 * Implements the channel calls of the plugin by reading login state from DianchuLoginService, and
 * reading the cached real-name data and current activity from the DianchuSdkManager singleton.
 * Screen work such as the user center, the float ball and the bind dialog is posted to the main
 * thread through UIHandler. The query methods build their answers synchronously from the cached
 * real-name entity. The two bind-page methods return ITask results: the phone flow refreshes user
 * info first and then either answers at once or parks its await in the manager, and the social
 * flow completes when the bind dialog's callback fires.
 */
package com.dc.angry.plugin_lp_dianchu.core;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IChannelService;
import com.dc.angry.api.service.internal.IChannelInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.BindSocialDialog;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;

/**
 * One class is registered under both interfaces, and the provider class below reuses one
 * InstanceProvider for the two entries.
 */
@ServiceProviders({
        @ServiceProvider(IChannelService.class),
        @ServiceProvider(IChannelInnerService.class),

})
public class ChannelService implements IChannelService, IChannelInnerService {

    @Override
    public void mainView() {

        UIHandler.INSTANCE.runOnUiThread(() -> UserCenterActivity.start(DianchuSdkManager.getInstance().getActivity()));
    }

    @Override
    public void jumpToConvenientPage() {

    }

    @Override
    public void showFloatBall() {

        UIHandler.INSTANCE.runOnUiThread(() -> {
            // The login check runs when the posted block executes, not when it is posted, so a
            // logout in between leaves the ball hidden.
            if (DianchuLoginService.loginState == DianchuLoginService.STATE_LOGGED_IN) {
                FloatBall.getInstance().showBall();
            }
        });

    }

    @Override
    public boolean getPlateCodeStatus() {
        return false;
    }

    @Override
    public void dismissFloatBall() {

        UIHandler.INSTANCE.runOnUiThread(() -> FloatBall.getInstance().dismiss());
    }

    @Override
    public String[] getBindSocialList() {
        // With no cached entity or no social type list, the result is an empty array, never null.
        UserNriclinfoBean.DataEntity mDataEntity = DianchuSdkManager.getInstance().getRealNameInfo();
        if (mDataEntity == null) return new String[0];
        if (mDataEntity.getSocial_type_list() == null) return new String[0];
        // Copies the list so that the codes added below do not change the entity's own list.
        List<String> list = new ArrayList<>(mDataEntity.getSocial_type_list());
        // The email source depends on isGame104: when it is false, the mail info list is scanned
        // and the first entry with mail_type "1" adds "123" once; when it is true, a non-empty
        // email adds it. For example, social types [a], a type-1 mail and a phone give [a, 123,
        // 122].
        if (!DianchuSdkManager.getInstance().isGame104()) {
            for (UserNriclinfoBean.EmailData email : mDataEntity.getMail_info_list()) {
                if ("1".equals(email.mail_type)) {
                    list.add("123");
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(mDataEntity.getEmail())) {
            list.add("123");
        }
        if (!TextUtils.isEmpty(mDataEntity.getPhone())) {
            list.add("122");
        }
        Agl.d("ChannelService social_type_list: %s", list.toString());
        return list.toArray(new String[0]);
    }

    @Override
    public IChannelService.AuthenticateInfo getUserAuthenticateInfo() {
        UserNriclinfoBean.DataEntity mDataEntity = DianchuSdkManager.getInstance().getRealNameInfo();
        // With no cached entity, a default AuthenticateInfo is returned; otherwise the bonus and
        // adult flags are passed through as stored.
        if (mDataEntity == null)
            return new IChannelService.AuthenticateInfo();
        return new IChannelService.AuthenticateInfo(mDataEntity.getIs_extra_bonus(), mDataEntity.getIs_adult());
    }

    @Override
    public ITask<String> jumpToPhoneBindPage() {

        // Outside the Chinese mainland the task resolves at once with an empty string and no page
        // is opened.
        if (!DianchuSdkManager.getInstance().isChineseMainland()) {

            return Tasker.success("");
        }

        if (DianchuLoginService.loginState != DianchuLoginService.STATE_LOGGED_IN) {
            return Tasker.error(IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN.create());
        }
        // Fetches user info before deciding, so the choice rests on fresh data, and that data also
        // replaces the cached real-name entity.
        return Tasker.from(LoginAccountHelper.fetchUserInfo())
                .<String>hookMap((bean, await) -> {
                    // The loading dialog shown here is dismissed in both the map and doOnError
                    // stages below, so success and failure both close it.
                    DianchuSdkManager.getInstance().showLoadingDialog();
                    UserNriclinfoBean mUserNriclinfoBean = JSON.parseObject(bean.getBody(), UserNriclinfoBean.class);

                    if (mUserNriclinfoBean == null || mUserNriclinfoBean.getData() == null) {
                        await.onError(IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR.create());
                        return;
                    }

                    UserNriclinfoBean.DataEntity entity = mUserNriclinfoBean.getData();
                    DianchuSdkManager.getInstance().setRealNameInfo(entity);
                    if (!TextUtils.isEmpty(entity.getPhone())) {

                        await.onSuccess(entity.getPhone());
                        return;
                    }
                    // With no phone bound, the await is handed to the manager and the task stays
                    // pending until that await is completed.
                    DianchuSdkManager.getInstance().setStringAwait(await);
                    // 26: navigation type of the phone bind page
                    UIHandler.INSTANCE.runOnUiThread(() -> UserCenterActivity.startWithNavigationType(DianchuSdkManager.getInstance().getActivity(), 26));

                }).map(s -> {
                    DianchuSdkManager.getInstance().dismissLoadingDialog();
                    return s;
                }).doOnError(e -> {
                    DianchuSdkManager.getInstance().dismissLoadingDialog();
                    return Tasker.error(e);
                })

                .toTask();
    }

    @Override
    public ITask<Void> jumpToSocialBindPage() {

        // Starts from an empty task switched to the main thread, so the login check and dialog
        // creation run there.
        return Tasker.empty()
                .runOnMainThread(UIHandler.INSTANCE.main())
                .hookMap((o, await) -> {
                    if (DianchuLoginService.loginState != DianchuLoginService.STATE_LOGGED_IN) {
                        await.onError(IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN.create());
                        return;
                    }
                    GameAccountBean account = DianchuSdkManager.getInstance().getCurrentAccount();
                    // A logged-in state with no current account is also reported as not logged in.
                    if (account != null) {
                        BindSocialDialog bindSocialDialog = new BindSocialDialog(DianchuSdkManager.getInstance().getActivity(), R.style.MyDialog, null, 1, account.getLonge_token(), new Action0() {
                            @Override
                            public void call() {
                                // The task completes with null only when the dialog invokes this
                                // callback.
                                await.onSuccess(null);

                            }
                        });
                        bindSocialDialog.show();
                    } else {
                        await.onError(IAccountService.AccountExFactory.ACCOUNT_NOT_LOGIN.create());
                    }
                })
                .toTask();

    }
}
