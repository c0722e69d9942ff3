/*
 * Lists the social login channels the SDK offers, marks those already bound and starts a bind
 * through SocialBindPresenter when an unbound one is tapped. The presenter answers through
 * handleResponse. Flag 4 marks the login as canceled and shows loading, and flag 2 rebuilds the
 * list from the latest real-name info. Any other flag runs the dismiss callback once and closes
 * the dialog. Opened from UserCenterActivity, the dialog registers there so activity results reach
 * the social login service, and it unregisters on dismiss.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.adapter.SocialBindAdapter;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.bean.BindSocialBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialListBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ActivityResultCallback;
import com.dc.angry.plugin_lp_dianchu.comm.DebouncedItemClickListener;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.SocialBindPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.tools.LoginConstants;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.widget.DCConstraintLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BindSocialDialog extends BaseMvpDialog<SocialBindPresenter, String> implements ActivityResultCallback {
    /**
     * Holds the loginType values of bound channels; null counts as nothing bound.
     */
    public ArrayList<String> boundSocialTypes;
    public ImageView closeButton;
    public RecyclerView socialRecycler;
    public SocialBindAdapter socialAdapter;
    /**
     * Set on each tap of an unbound channel and read later by onActivityForResult.
     */
    public ISocialLoginService loginService;
    public final int tipsType;
    public final String longToken;
    /**
     * Checked by the task posted 500 ms after a tap; once a flag-4 response sets it, that task
     * leaves the loading dialog showing.
     */
    public final AtomicBoolean loginCanceled = new AtomicBoolean(false);
    public Action0 dismissCallback;
    public boolean attachedToUserCenter;

    /**
     * Static, so one list is shared by every instance; initView replaces it and builds the adapter
     * on it, and refreshSocialList then clears and refills that same list in place.
     */
    public static ArrayList<BindSocialBean> socialBeans;

    public BindSocialDialog(Context context, int themeResId, ArrayList<String> list, int tipsType, String longeToken, Action0 callback) {
        super(context, themeResId);
        this.dismissCallback = callback;
        this.boundSocialTypes = list;
        this.tipsType = tipsType;
        this.longToken = longeToken;
        // The activity forwards results to this dialog through onActivityForResult until dismiss
        // removes it.
        if (context instanceof UserCenterActivity) {
            ((UserCenterActivity) context).addCallback(this);
            attachedToUserCenter = true;
        }
    }

    @Override
    public SocialBindPresenter createPresenter() {
        return new SocialBindPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_bind_social;
    }

    public final boolean isGooglePlayAvailable() {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(
                DianchuSdkManager.getInstance().getApplication()) == ConnectionResult.SUCCESS;
    }

    @Override
    public void handleResponse(ResponseBean<String> responseBean) {
        if (responseBean.flag == 4) {
            loginCanceled.set(true);
            showLoadingSafely();
        } else if (responseBean.flag == 2) {
            //重新刷新绑定集合
            UserNriclinfoBean.DataEntity realNameInfo = DianchuSdkManager.getInstance().getRealNameInfo();
            // A null real-name info leaves the list as it is.
            if (realNameInfo != null) {
                boundSocialTypes = realNameInfo.getSocial_type_list();
                refreshSocialList();
            }
        } else {
            if (dismissCallback != null) {
                dismissCallback.call();
                // Cleared before dismiss so the dismiss override does not call it a second time;
                // if it was already null the dialog stays open.
                dismissCallback = null;
                dismiss();
            }
        }
    }

    private void refreshSocialList() {
        // Entries are rebuilt from scratch: a channel is kept only if the SDK has a login service
        // with its name, and with dynamic hiding on, google is dropped when Google Play services
        // is unavailable and vkontakte is dropped unless the engine language contains ru.
        socialBeans.clear();
        List<String> loginNameList = DianchuSdkManager.getInstance().getSocialLoginServices();
        for (String s : LoginConstants.SOCIAL_LOGIN_LIST.keySet()) {
            SocialListBean socialListBean = LoginConstants.SOCIAL_LOGIN_LIST.get(s);
            if (!loginNameList.contains(socialListBean.loginName)) {
                //不包含就是该账号没有开通这个渠道，不需要添加
                continue;
            }
            BindSocialBean beanData = new BindSocialBean();
            // Read on each pass; getLoginBean() and its advancedFunction must be non-null here.
            boolean isHideSocial = DianchuSdkManager.getInstance().getLoginBean().advancedFunction.is_hide_loginType_dynamically;
            //如果开启了隐藏能力
            if (isHideSocial) {
                //当前客户端没有可用的GP时隐藏谷歌登录渠道
                if ("google".equals(socialListBean.loginName) && !isGooglePlayAvailable()) {
                    //不显示谷歌
                    continue;
                }
                //非俄语环境 隐藏VK
                if (!DianchuSdkManager.getInstance().getEngineLanguage().contains("ru") && "vkontakte".equals(socialListBean.loginName)) {
                    //不显示VK登录
                    continue;
                }
            }
            beanData.socialName = socialListBean.loginName;
            beanData.socialType = socialListBean.loginType;
            beanData.socialRes = socialListBean.socialRes;
            // Matching here is by loginType, while the service filter above matches by loginName.
            beanData.isBind = boundSocialTypes != null && boundSocialTypes.contains(socialListBean.loginType);
            socialBeans.add(beanData);
        }

        // Example: with 5 channels left the recycler's width is set to 432; with 4 it keeps its
        // layout width.
        if (socialBeans.size() >= 5) {
            setBindSocialWidth();
        }

        socialAdapter.notifyDataSetChanged();

        Agl.i("PlusBindSocialDialog", socialBeans.size());
    }

    public final void setBindSocialWidth() {
        // The cast requires the recycler's layout params to be DCConstraintLayout.LayoutParams,
        // otherwise it throws ClassCastException.
        DCConstraintLayout.LayoutParams llp = (DCConstraintLayout.LayoutParams) socialRecycler.getLayoutParams();
        llp.getAutoLayoutInfo().width = 432;
        socialRecycler.setLayoutParams(llp);
    }

    @Override
    public void dismiss() {
        // The callback runs at most once, whether the dialog closes here or through handleResponse.
        if (dismissCallback != null) {
            dismissCallback.call();
            dismissCallback = null;
        }
        // Undoes the addCallback from the constructor before the base dismiss runs.
        if (context instanceof UserCenterActivity) {
            ((UserCenterActivity) context).removeCallback(this);
        }
        super.dismiss();
    }

    @Override
    public boolean needsRegistration() {
        // False only when the constructor attached the dialog to a UserCenterActivity.
        return !attachedToUserCenter;
    }

    @Override
    public void onBackAction() {
        // Back goes through dismiss, so the dismiss callback still runs.
        dismiss();
    }

    @Override
    public void initView() {
        // The list and adapter must exist before refreshSocialList, which fills the list and calls
        // notifyDataSetChanged on the adapter.
        socialBeans = new ArrayList<>();
        socialAdapter = new SocialBindAdapter(getContext(), socialBeans, R.layout.dc_item_social_login_view);
        socialRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        socialRecycler.setAdapter(socialAdapter);
        refreshSocialList();
        // With tipsType 1 and a non-empty long token, the presenter's onBindResult is called
        // straight away with that token and the page id.
        if (tipsType == 1 && !TextUtils.isEmpty(longToken)) {
            presenter.onBindResult(longToken, pageId);
        }
    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        //activity结果回调
        ISocialLifecycle service = ServiceFinderProxy.revertService(loginService);
        // The result is forwarded only if the stored login service reverts to an ISocialLifecycle;
        // the context is cast to Activity.
        if (service != null) {
            service.onActivityResult((Activity) context, requestCode, resultCode, data);
        }
    }

    @Override
    public void initListener() {
        closeButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                BindSocialDialog.this.dismiss();
            }
        });
        socialAdapter.setItemClickListener(new DebouncedItemClickListener<BindSocialBean>() {
            @Override
            public void onSafeItemClick(ViewGroup parent, View itemView, BindSocialBean data, int position) {
                // The click is reported with the channel's loginType before the bound check, so
                // taps on bound channels are reported too but start nothing.
                BehaviorBean behaviorBean = new BehaviorBean(pageId);
                behaviorBean.behavior_id = "behavior_6055";
                behaviorBean.behaviorType = "click";
                behaviorBean.loginAndPayType = data.socialType;
                BehaviorReporter.processBehavior(behaviorBean);
                if (data.isBind) {
                    return;
                }

                loginService = ServiceFinderProxy.findService(ISocialLoginService.class, data.socialName);
                // No service registered under the channel's loginName means the tap does nothing
                // more.
                if (loginService == null) {
                    return;
                }
                // Loading is shown and the cancel flag reset, and a task is posted to hide loading
                // after 500 ms unless a flag-4 response sets the flag first. The bind then starts
                // with the context cast to Activity.
                showLoadingSafely();
                loginCanceled.set(false);
                DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> {
                    if (loginCanceled.get()) {
                        return;
                    }
                    dismissLoadingDialog();
                }, 500);
                presenter.bindSocialAccount(data, longToken, loginService, (Activity) context, pageId);
            }
        });
    }

    @Override
    public void initData() {
        closeButton = findViewById(R.id.dc_dialog_bind_social_back);
        socialRecycler = findViewById(R.id.dc_dialog_bind_social_rv);
    }

    @Override
    public String createPageId() {
        return "page_047";
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public int getDialogType() {
        return TYPE_SMALL;
    }
}
