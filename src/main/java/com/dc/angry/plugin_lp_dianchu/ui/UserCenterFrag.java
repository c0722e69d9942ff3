/*
 * Shows the signed-in user's account center. It has a header with the display name and ID, an
 * optional binding tip, and a list of action rows whose set depends on region, login mode and SDK
 * services. bindViews sizes the views and picks a grid or a list layout. initView fills the
 * header, builds the rows with buildItems and asks the model for user info. accessSuccess hands
 * the response to applyUserInfo, which updates row texts, adds or removes the password row and
 * writes phone and type changes back to the stored account. initData wires the item click
 * dispatcher, which routes on each row's clickType string.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.R;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.service.internal.ICustomerInnerService;
import com.dc.angry.api.service.internal.IDCUpdateAPPInnerService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.adapter.UsercenterAdapter;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.bean.UsercenterRvBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.DCGridLayoutManager;
import com.dc.angry.plugin_lp_dianchu.comm.DCLinearLayoutManager;
import com.dc.angry.plugin_lp_dianchu.comm.DebouncedItemClickListener;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.BindSocialDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.IdVerificationDialog;
import com.dc.angry.plugin_lp_dianchu.model.UserCenterModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;
import com.dc.angry.plugin_lp_dianchu.service.DianchuLoginService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The model type issues the user-info request, and the response type is what accessSuccess
 * receives. Both come from the BaseFragment type parameters.
 */
public class UserCenterFrag extends BaseFragment<UserCenterModel, UserNriclinfoBean> {


    /**
     * Static, so it is shared by every instance of this fragment. onCreate sets it to true, and
     * initView clears it just before requesting user info. This limits the request to one per
     * creation. Under quick login no request is made and the flag stays true.
     */
    public static boolean needRefresh = true;
    public TextView tipsView;
    public ConstraintLayout infoLayout;
    public TextView phoneView;
    public TextView uidView;
    public TextView changeAccountView;
    public RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter. buildItems and applyUserInfo change it in
     * place and then call a notify method so the list redraws.
     */
    public List<UsercenterRvBean> items;
    public UsercenterAdapter adapter;
    public UsercenterTitleView titleView;
    /**
     * Comes from the SDK manager in initView. While it is null, initView and initData both return
     * early, so no rows, texts or listeners are set up.
     */
    public GameAccountBean account;
    /**
     * Passed to BindSocialDialog when a type 9 row is clicked. It is assigned only inside the type
     * 9 branch of applyUserInfo and may hold null there.
     */
    public ArrayList<String> socialTypes;
    /**
     * Gates clicks on type 0 and type 1 rows. accessSuccess sets it once rows exist, and
     * buildItems sets it under quick login.
     */
    public boolean dataLoaded;

    /**
     * Kept so that applyUserInfo can remove the password row or insert it again after buildItems
     * has decided the initial row set.
     */
    public UsercenterRvBean passwordItem;
    /**
     * Indexed by the parsed clickType, so each position matches a row type from 0 to 13. For
     * example, clickType "13" gives index 13, which is the update icon.
     */
    public final int[] iconResList = new int[]{
            R.mipmap.dc_user_idcard,
            R.mipmap.dc_user_phone,
            R.mipmap.dc_user_password,
            R.mipmap.dc_user_delete,
            R.mipmap.dc_user_agreement,
            R.mipmap.dc_user_secrecy,
            R.mipmap.dc_user_help,
            R.mipmap.dc_user_consumption_order,
            R.mipmap.dc_user_email,
            R.mipmap.dc_user_social,
            R.mipmap.dc_user_exit_login,
            R.mipmap.dc_user_agreement,
            R.mipmap.dc_user_agreement,
            R.mipmap.dc_user_update
    };

    @Override
    public void accessSuccess(ResponseBean<UserNriclinfoBean> response) {
        super.accessSuccess(response);
        // An empty list means buildItems added no rows, for example because there was no activity.
        // The response is then ignored and dataLoaded stays unchanged.
        if (items.size() == 0) {
            return;
        }
        // Set before the body is checked, so the gated rows become clickable even when the
        // response carries no data.
        dataLoaded = true;
        UserNriclinfoBean body = response.body;
        if (body == null || body.getData() == null) {
            return;
        }
        applyUserInfo(body.getData());
    }

    @Override
    public String getPageId() {
        return "page_021";
    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        super.onActivityForResult(requestCode, resultCode, data);
        // After a login result, the user info is requested again with the current account's token,
        // which refreshes the header tip and the rows.
        if (resultCode == DianchuLoginService.LOGIN_SUCCESS_CODE) {
            model.getUserInfo(account.getLonge_token(), pageId);
        }
    }

    @Override
    public void onBackPressed() {

        // Ends the page report first, then finishes the host activity, which closes the whole
        // center rather than popping one navigation step.
        BehaviorReporter.endPage(pageId);
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance restores the static flag, so its initView requests user info again.
        needRefresh = true;
    }

    @Override
    public UserCenterModel getModelP() {
        return new UserCenterModel(this);
    }

    @Override
    public int getLayoutId() {
        return com.dc.angry.plugin_lp_dianchu.R.layout.frag_usercenter;
    }

    @Override
    public void onConfigChanged() {
        // The threshold is 450 design units scaled by UIUtils. For example, if that scales to 450
        // px and the screen is 1920 px wide, then 960 − 450 > 0, and a landscape source gets the
        // two-column grid. An 800 px screen gives 400 − 450 < 0 and uses the list.
        int width = UIUtils.getUIUtils().getWidth(222 + 168 + 60);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        if ((widthPixels / 2f - width) > 0 && sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new DCGridLayoutManager(getContext(), 2, true));
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            ViewCalculateUtil.setViewLayoutParam(infoLayout, ViewGroup.LayoutParams.MATCH_PARENT, 152, 20, 0, 31, 31);
            ViewCalculateUtil.setViewLayoutParam(recyclerView, 19, 0, 31, 31);
            changeAccountView.setMinWidth(UIUtils.getUIUtils().getWidth(196));
        } else {
            recyclerView.setLayoutManager(new DCLinearLayoutManager(getContext(), true));
            // Runs 10 ms later through the recycler view's message queue. On a notched screen it
            // adds the system bar height to the title. For example, a bar of 60 gives a title
            // height of 80 + 60 = 140 units; without a notch the height stays 80.
            recyclerView.postDelayed(() -> {
                int height = UIUtils.getUIUtils().getSystemBarHeight(context);
                boolean has = NotchUtils.hasNotchScreen(getActivity());
                titleView.setStatusBarVisible(has);
                if (has) {
                    ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80 + height);
                } else {
                    ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
                }
            }, 10);
            ViewCalculateUtil.setViewLayoutParam(infoLayout, ViewGroup.LayoutParams.MATCH_PARENT, 196, 30, 0, 25, 25);
            ViewCalculateUtil.setViewLayoutParam(recyclerView, 19, 0, 25, 25);
        }
        // The adapter is null until initView creates it, so this guard covers calls made before
        // then, such as the one from bindViews.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        account = DianchuSdkManager.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        items = new ArrayList<>();
        adapter = new UsercenterAdapter(getContext(), items, com.dc.angry.plugin_lp_dianchu.R.layout.item_usercenter_rv, sourceType);
        recyclerView.setAdapter(adapter);
        // Picks the header name by account type. Type "100" shows the phone, "1002" and "1003"
        // show the account, and "-2" shows a name built from the uid. Any other type shows the
        // user name, or the built name when the user name is empty.
        if ("100".equals(account.getType())) {
            phoneView.setText(account.getPhoneNum());
        } else if ("1002".equals(account.getType()) || "1003".equals(account.getType())) {
            phoneView.setText(account.getAccount());
        } else if ("-2".equals(account.getType())) {
            phoneView.setText(LoginAccountHelper.buildDcAccountName(account.getUid()));
        } else {
            String userName = account.getUser_name();
            if (TextUtils.isEmpty(userName)) {
                phoneView.setText(LoginAccountHelper.buildDcAccountName(account.getUid()));
            } else {
                phoneView.setText(userName);
            }
        }
        uidView.setText(MessageFormat.format("ID: {0}", account.getUid()));
        // The rows are built before the user-info request. Any cached real-name info is applied at
        // once, and the response later overwrites it.
        buildItems();
        if (needRefresh) {
            if (!DianchuSdkManager.getInstance().isQuickLogin()) {
                // Cleared before the request, so calling initView again on the same instance does
                // not send a second request until onCreate sets the flag again.
                needRefresh = false;
                model.getUserInfo(account.getLonge_token(), pageId);
            }
        }
    }

    @Override
    public void initData() {
        if (account == null) {
            return;
        }

        // 切换帐号
        changeAccountView.setOnClickListener(new SafeClickListener(pageId, "behavior_6041") {
            @Override
            public void onSafeClick(View v) {
                // The page is ended and the activity finished first. The account is exited and the
                // primary dialog is posted only when the SDK's activity is not destroyed;
                // otherwise only an error is logged.
                BehaviorReporter.endPage(pageId);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                if (!DianchuSdkManager.activityDestroyed) {
                    BehaviorReporter.currentEvent = "login";
                    BehaviorReporter.reportPageBehavior(pageId, "behavior_0000");

                    DianchuSdkManager.getInstance().exitAccount(1);
                    // Posted to the main handler rather than shown inline, so the dialog opens
                    // after this click handler returns.
                    DianchuSdkManager.getInstance().getMainHandler().post(DialogUtil::showPrimaryDialog);
                } else {
                    Agl.e("dianchuSDK>>>: activity is destory....");
                }
            }
        });
        // 返回
        titleView.findViewById(com.dc.angry.plugin_lp_dianchu.R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        // 个人中心Rv的Item点击监听
        adapter.setItemClickListener(new DebouncedItemClickListener<UsercenterRvBean>() {
            @Override
            public void onSafeItemClick(ViewGroup parent, View view, UsercenterRvBean bean, int position) {
                // A row passes if either its body or its right-side button is clickable. A
                // verified ID row has both false and is ignored.
                if (!bean.itemIsClickable && !bean.rightBgTextCanClick) {
                    return;
                }
                if ("0".equals(bean.clickType)) {
                    if (!dataLoaded) {
                        return;
                    }
                    //身份认证
                    BehaviorReporter.reportClick(pageId, "behavior_6063");
                    new IdVerificationDialog(context, IdVerificationDialog.TYPE_SUCCESS_CALLBACK, com.dc.angry.plugin_lp_dianchu.R.style.MyDialog, () -> {
                        // On success the dialog calls this, which re-requests user info so the
                        // verification row shows its new state.
                        model.getUserInfo(account.getLonge_token(), pageId);
                    }).show();
                } else if ("1".equals(bean.clickType)) {
                    //绑定手机号
                    if (DianchuSdkManager.getInstance().isChineseMainland()) {
                        if (!dataLoaded) {
                            return;
                        }
                        if (bean.rightBgTextCanClick) {
                            BehaviorReporter.reportClick(pageId, "behavior_6043");
                            //修改手机号
                            Bundle bundle = new Bundle();
                            bundle.putString("current_phone", account.getPhoneNum());
                            bundle.putString("current_account_longe_token", account.getLonge_token());
                            bundle.putString("current_account_uid", account.getUid());
                            Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_change_bind_tips, bundle);
                        } else {
                            BehaviorReporter.reportClick(pageId, "behavior_6042");
                            Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_bindPhone);
                        }
                    }
                } else if ("2".equals(bean.clickType)) {
                    //修改密码
                    if (DianchuSdkManager.getInstance().isChineseMainland()) {
                        BehaviorReporter.reportClick(pageId, "behavior_6043");
                        Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_updatePassword);
                    } else {
                        BehaviorReporter.reportClick(pageId, "behavior_6043");
                        Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_updatePasswordAbroad);
                    }
                } else if ("3".equals(bean.clickType)) {
                    //个人账号注销
                    BehaviorReporter.reportClick(pageId, "behavior_6044");
                    // The cancellation screen is also chosen by region. The click is reported
                    // before the branch, so both paths count it.
                    if (DianchuSdkManager.getInstance().isChineseMainland()) {
                        Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_mainlandCancellation);
                    } else {
                        Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_overseasCancellation);
                    }
                } else if ("4".equals(bean.clickType)) {
                    // 服务协议
                    BehaviorReporter.reportClick(pageId, "behavior_6045");
                    LoginAccountHelper.showUserAgreement(getActivity());
                } else if ("5".equals(bean.clickType)) {
                    // 隐私政策
                    BehaviorReporter.reportClick(pageId, "behavior_6046");
                    LoginAccountHelper.showPrivacyPolicy(getActivity());
                } else if ("6".equals(bean.clickType)) {
                    // 联系客服
                    BehaviorReporter.reportClick(pageId, "behavior_6047");
                    DianchuSdkManager.getInstance().showCustomerService();
                } else if ("7".equals(bean.clickType)) {
                    // 消费订单
                    BehaviorReporter.reportClick(pageId, "behavior_6048");
                    Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_consumptionOrder);
                } else if ("8".equals(bean.clickType)) {
                    // 绑定邮箱
                    BehaviorReporter.reportClick(pageId, "behavior_6049");
                    Navigation.findNavController(view).navigate(com.dc.angry.plugin_lp_dianchu.R.id.action_usercenter_to_bindEmail);
                } else if ("9".equals(bean.clickType)) {
                    // 社交帐号管理
                    BehaviorReporter.reportClick(pageId, "behavior_6050");
                    // socialTypes is the field filled by applyUserInfo. It is replaced by every
                    // user-info response.
                    new BindSocialDialog(getActivity(), com.dc.angry.plugin_lp_dianchu.R.style.MyDialog, socialTypes, 0, account.getLonge_token(), () -> {
                        // A successful binding re-requests user info, and applyUserInfo then
                        // replaces the socialTypes list for the next opening.
                        model.getUserInfo(account.getLonge_token(), pageId);
                    }).show();
                } else if ("10".equals(bean.clickType)) {
                    // The flag is stored before anything else. The exit steps match the
                    // change-account button except that there is no activity-destroyed check here.
                    PreferManager.set("dc_logout_btn_flag", true);
                    //退出登录
                    BehaviorReporter.reportClick(pageId, "behavior_6066");
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    DianchuSdkManager.getInstance().exitAccount(1);
                    DianchuSdkManager.getInstance().getMainHandler().post(DialogUtil::showPrimaryDialog);
                } else if ("11".equals(bean.clickType)) {
                    LoginAccountHelper.showPlayerPartyList(getActivity());
                } else if ("12".equals(bean.clickType)) {
                    //第三方SDK
                    LoginAccountHelper.showThirdPartyList(getActivity());
                } else if ("13".equals(bean.clickType)) {
                    //检查更新
                    IDCUpdateAPPInnerService updateAppService = DianchuSdkManager.getInstance().getUpdateAppService();
                    // Without an update service the click does nothing. A loading indicator is
                    // shown, and both callbacks clear it before any toast is posted.
                    if (updateAppService != null) {
                        loading();
                        updateAppService.checkAppUpdateForActivity(1, getActivity()).await(new Tasker.StubAwait<Boolean>() {
                            @Override
                            public void onError(Throwable throwable) {
                                finishLoading();
                                DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                                    DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.dc_network_connection_error_tips);
                                });
                            }

                            @Override
                            public void onSuccess(Boolean enable) {
                                finishLoading();
                                // A toast appears only when no update is available. When enable is
                                // true nothing further happens in this callback.
                                if (!enable) {
                                    DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                                        DianchuSdkManager.getInstance().showToastRes(com.dc.angry.plugin_lp_dianchu.R.string.dc_update_app_no_update_tips);
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void bindViews() {
        // Sizes and margins here are in design units that ViewCalculateUtil scales to the screen.
        titleView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.frag_usercenter_title);
        tipsView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.act_usercenter_tips);
        ViewCalculateUtil.setTextSize(tipsView, 24);
        ViewCalculateUtil.setViewLayoutParam(tipsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
        tipsView.setMinHeight(UIUtils.getUIUtils().getHeight(50));
        infoLayout = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.act_usercenter_info);
        ViewCalculateUtil.setViewLayoutParam((ImageView) findViewById(com.dc.angry.plugin_lp_dianchu.R.id.act_usercenter_icon), 76, 19, 30, 52, 0);
        phoneView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.act_usercenter_phone);
        ViewCalculateUtil.setTextSize(phoneView, 26);
        ViewCalculateUtil.setViewLayoutParam(phoneView, 0, 2, 28, 10);

        uidView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.act_usercenter_uid);
        ViewCalculateUtil.setTextSize(uidView, 24);
        ViewCalculateUtil.setViewLayoutParam(uidView, 2, 0, 28, 10);


        changeAccountView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.act_usercenter_change_account);
        ViewCalculateUtil.setTextSize(changeAccountView, 26);
        ViewCalculateUtil.setViewLayoutParam(changeAccountView, ViewGroup.LayoutParams.WRAP_CONTENT, 56, 0, 0, 31, 45);
        ViewCalculateUtil.setViewPadding(changeAccountView, 0, 0, 15, 15);
        changeAccountView.setText(getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_usercenter_changer_account_btn));
        recyclerView = (RecyclerView) findViewById(com.dc.angry.plugin_lp_dianchu.R.id.act_usercenter_rv);
        // Called last because it needs recyclerView, titleView, infoLayout and changeAccountView,
        // which are all bound by this point.
        onConfigChanged();
        if (DianchuSdkManager.getInstance().isQuickLogin()) {
            // Quick-login users get no header block or tip, since no user info is fetched for
            // them.
            infoLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public boolean interceptBackPressed() {
        return true;
    }


    /**
     * Rebuilds the rows from a string-array resource. Each entry is filtered by login mode, legacy
     * mode, region, account type and available SDK services. Cached info is then applied, and the
     * order count for the type 7 row is loaded in the background.
     */
    public final void buildItems() {

        // The list is cleared before the activity check, so a missing activity leaves it empty and
        // later responses are ignored.
        items.clear();
        if (getActivity() == null) {
            return;
        }
        DianchuSdkManager instance = DianchuSdkManager.getInstance();
        String[] itemTitles;
        if (instance.isChineseMainland()) {
            itemTitles = getStringArrayFromRes(com.dc.angry.plugin_lp_dianchu.R.array.zh_center_item);
        } else {
            itemTitles = getStringArrayFromRes(com.dc.angry.plugin_lp_dianchu.R.array.overseas_center_item);
        }
        UserNriclinfoBean.DataEntity data;
        // Cached real-name info is used only outside quick login; it becomes the data applied
        // after the loop.
        if (!instance.isQuickLogin()) {
            data = instance.getRealNameInfo();
        } else {
            data = null;
        }
        for (String title : itemTitles) {
            UsercenterRvBean bean = new UsercenterRvBean();
            // An entry needs at least one "-". For example, "Title-3" gives title "Title" and
            // clickType "3".
            String[] split = title.split("-");
            bean.title = split[0];
            bean.clickType = split[1];
            // Quick login drops types 0, 1, 2, 7, 8 and 10 and marks the data as loaded, because
            // no user-info request will come.
            if (instance.isQuickLogin()) {
                dataLoaded = true;
                if ("0".equals(bean.clickType) ||
                        "1".equals(bean.clickType) ||
                        "2".equals(bean.clickType) ||
                        "7".equals(bean.clickType) ||
                        "8".equals(bean.clickType) ||
                        "10".equals(bean.clickType)) {
                    continue;
                }
            }
            if (instance.isLegacyMode()) {
                // Legacy mode additionally drops types 0, 3, 4, 5, 7, 8, 11 and 12.
                if ("0".equals(bean.clickType) || "3".equals(bean.clickType) ||
                        "4".equals(bean.clickType) || "5".equals(bean.clickType) ||
                        "7".equals(bean.clickType) || "8".equals(bean.clickType) ||
                        "11".equals(bean.clickType) || "12".equals(bean.clickType)) {
                    continue;
                }
            }
            //隐藏入口
            if ("0".equals(bean.clickType)) {
                continue;
            }
            // The email row needs overseas plus account type "1002" when isGame104 holds.
            // Otherwise it needs email login support or account type "1002".
            if ("8".equals(bean.clickType)) {
                if (instance.isGame104()) {
                    if (instance.isChineseMainland()) {
                        continue;
                    }
                    if (!"1002".equals(account.getType())) {
                        continue;
                    }
                } else {
                    if (!instance.hasEmailLogin() && !"1002".equals(account.getType())) {
                        continue;
                    }
                }
            }
            if ("9".equals(bean.clickType)) {
                //社交登录
                if (instance.getSocialLoginServices().size() == 0) {
                    continue;
                }
            }
            if ("3".equals(bean.clickType)) {
                //注销入口
                if (!instance.isChineseMainland()) {
                    if (!instance.isDefaultEnabled()) {
                        continue;
                    }
                }
            }
            try {
                // If parsing or the index fails, the exception is swallowed and iconRes keeps its
                // default. Types 0 to 13 all fall within the 14-entry table.
                bean.iconRes = this.iconResList[Integer.parseInt(bean.clickType)];
            } catch (Exception e) {
            }
            bean.rightText = "";
            if ("7".equals(bean.clickType)) {
                // The orders row needs overseas, compatible mode and at least one social pay
                // service. Its count is filled in later by the background task.
                if (instance.isChineseMainland() || !instance.isCompatible()) {
                    continue;
                }
                int socialPayServiceCount = instance.getSocialPayServices().size();
                if (socialPayServiceCount == 0) {
                    continue;
                }
            }
            //修改密码
            if ("2".equals(split[1])) {
                passwordItem = bean;
            }
            //隐藏入口，在线客服
            if ("6".equals(bean.clickType)) {
                ICustomerInnerService customerService = instance.getCustomerInnerService();
                // The customer service row is hidden when there is no service or its extra value
                // equals "dianChu".
                if (customerService == null || "dianChu".equals(customerService.getCustomerExtra())) {
                    continue;
                }
            }
            //检查更新
            if ("13".equals(bean.clickType)) {
                IDCUpdateAPPInnerService updateAppService = instance.getUpdateAppService();
                // The update row appears only when an update service exists and reports that
                // updates are open.
                if (updateAppService == null || !updateAppService.isOpenAppUpdate()) {
                    continue;
                }
            }
            items.add(bean);
        }
        // With cached info, applyUserInfo sets the texts and notifies the adapter itself;
        // otherwise a plain notify redraws the new rows.
        if (data != null) {
            applyUserInfo(data);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The order lookup runs only in compatible mode and outside quick login.
        if (!instance.isCompatible()) {
            return;
        }
        if (instance.isQuickLogin()) {
            return;
        }
        // Orders are loaded on a worker thread, and the order count is passed to the second
        // lambda, which finds and refreshes the type 7 row. The mainland loads nothing and only
        // re-binds row 0.
        instance.runOnSubThread(() -> {
            if (instance.isChineseMainland()) {
                return null;
            }
            List<OrderInfo> orderInfos = instance.getAvailableOrders();
            // The fetched list is stored on the SDK manager before its size is returned to the
            // second lambda.
            instance.setUnconsumedOrders(orderInfos);
            return orderInfos.size();
        }, (count) -> {
            if (count == null) {
                adapter.notifyItemChanged(0);
                return;
            }
            // index counts the rows before the first type 7 row, so it is that row's adapter
            // position. The row is made clickable once orders are known.
            int index = 0;
            UsercenterRvBean bean = null;
            for (UsercenterRvBean itemBean : items) {
                if ("7".equals(itemBean.clickType)) {
                    bean = itemBean;
                    bean.itemIsClickable = true;
                    break;
                }
                index++;
            }
            if (bean == null) {
                return;
            }
            // For example, a count of 3 shows a red point with text "3"; a count of 0 clears both.
            if (count > 0) {
                //显示红点
                bean.isShowRedPoint = true;
                bean.rightText = String.valueOf(count);
            } else {
                bean.isShowRedPoint = false;
                bean.rightText = "";
            }
            adapter.notifyItemChanged(index);
        });

    }

    /**
     * Applies a user-info response or cached data. It sets tip visibility, updates texts and
     * clickability for rows 0, 8, 1 and 9, syncs the account's phone and type to the database, and
     * decides whether the password row is shown.
     */
    public final void applyUserInfo(UserNriclinfoBean.DataEntity info) {
        String phoneNum = info.getPhone();
        //该用户可修改手机号记录
        List<UserNriclinfoBean.ChangePhoneLimitBean> changePhoneLimitList =
                info.getChange_phone_limit();
        // The limits are stored on the SDK manager before the rows are evaluated, ahead of the
        // canChangePhone check below.
        DianchuSdkManager.getInstance().setChangePhoneLimits(changePhoneLimitList);
        // This local list replaces null with an empty list and only feeds the tip check; the field
        // is set in the type 9 branch.
        ArrayList<String> socialTypes = info.getSocial_type_list();
        if (socialTypes == null) {
            socialTypes = new ArrayList<>();
        }
        String email = info.getEmail();
        String bindEmail = LoginAccountHelper.getUserEmail(info);
        // The tip shows when nothing is bound. The mainland checks the phone, and overseas checks
        // the raw email; both also check social types and the helper-derived email.
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            if (TextUtils.isEmpty(phoneNum) && socialTypes.size() <= 0 && TextUtils.isEmpty(bindEmail)) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(email) && socialTypes.size() <= 0 && TextUtils.isEmpty(bindEmail)) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }

        // For "-2" accounts the tip is also hidden when there are no social logins.
        if ("-2".equals(account.getType())) {
            if (DianchuSdkManager.getInstance().getSocialLoginServices().size() == 0) {
                tipsView.setVisibility(View.GONE);
            }
        }

        for (UsercenterRvBean item : items) {
            // Every row starts with the right icon shown; the branches below hide it where a value
            // is already bound.
            item.rightIconIsShow = true;
            if ("0".equals(item.clickType)) {
                // An is_extra_bonus of 1 marks the row as verified and not clickable. Any other
                // value offers verification.
                if (info.getIs_extra_bonus() == 1) {
                    item.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_id_verification_is_ok);
                    item.itemIsClickable = false;
                    item.rightIconIsShow = false;
                } else {
                    item.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_id_verification_is_failed);
                    item.itemIsClickable = true;
                    item.rightIconIsShow = true;
                }
            } else if ("8".equals(item.clickType)) {
                // When isGame104 holds, the raw email field decides the row; otherwise the email
                // from LoginAccountHelper does. Once an email is bound, the row is locked.
                if (DianchuSdkManager.getInstance().isGame104()) {
                    if (TextUtils.isEmpty(email)) {
                        item.itemIsClickable = true;
                        item.rightIconIsShow = true;
                        item.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_is_not_bind);
                    } else {
                        item.itemIsClickable = false;
                        item.rightIconIsShow = false;
                        item.rightText = email;
                    }
                } else {
                    if (TextUtils.isEmpty(bindEmail)) {
                        item.itemIsClickable = true;
                        item.rightIconIsShow = true;
                        item.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_is_not_bind);
                    } else {
                        item.itemIsClickable = false;
                        item.rightIconIsShow = false;
                        item.rightText = bindEmail;
                    }
                }

            } else if ("1".equals(item.clickType)) {
                //绑定手机号
                if (!TextUtils.isEmpty(phoneNum)) {
                    item.itemIsClickable = false;
                    item.rightText = phoneNum;
                    item.rightIconIsShow = false;
                    account.setPhoneNum(phoneNum);
                    if ("-2".equals(account.getType())) {
                        account.setType("100");
                    }
                    // Only when a change is allowed does the row get its right button, and that
                    // button lets the click handler open the change flow.
                    if (DianchuSdkManager.getInstance().canChangePhone()) {
                        item.rightBgText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_change_binding_phone_update);
                        item.isShowRightBgView = true;
                        item.isShowRightTextView = true;
                        item.rightBgTextCanClick = true;
                    }
                    AppDatabase.getInstance().getAccountDao().updateAccount(account);
                } else {
                    item.itemIsClickable = true;
                    item.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_is_not_bind);
                    item.rightIconIsShow = true;
                    if ("100".equals(account.getType())) {
                        account.setType("-2");
                    }
                    AppDatabase.getInstance().getAccountDao().updateAccount(account);
                }
            } else if ("9".equals(item.clickType)) {
                //社交管理
                ArrayList<String> types = info.getSocial_type_list();
                // Every response replaces the field, so the social dialog sees the current types.
                this.socialTypes = types;
                // With at least one social type, the row shows the manager label as both text and
                // button and stays clickable. Otherwise it shows the unbound text.
                if (types != null && types.size() > 0) {
                    item.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_user_center_social_manager);
                    item.rightBgText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_user_center_social_manager);
                    item.rightIconIsShow = false;
                    item.itemIsClickable = true;
                    item.isShowRightBgView = true;
                } else {
                    item.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_is_not_bind);
                }
            }
        }

        // On the mainland, type "100" keeps the password row only with account login or a pending
        // password setup, "1002" keeps it only with a phone, and other types lose it. Overseas,
        // registry types 1 and 3 insert it at position 2 if it is absent; others remove it.
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            if ("100".equals(this.account.getType())) {
                if (!DianchuSdkManager.getInstance().hasAccountLogin() && !DianchuSdkManager.getInstance().isNeedSetPassword()) {
                    items.remove(passwordItem);
                }
            } else if ("1002".equals(this.account.getType())) {
                if (TextUtils.isEmpty(phoneNum)) {
                    items.remove(passwordItem);
                }
            } else {
                items.remove(passwordItem);
            }
        } else {
            if (info.getRegistry_type() == 1 || info.getRegistry_type() == 3) {
                if (!items.contains(passwordItem)) {
                    items.add(2, passwordItem);
                }
            } else {
                items.remove(passwordItem);
            }
        }
        // A full refresh is used because rows may have been removed or inserted, which shifts
        // positions.
        adapter.notifyDataSetChanged();
    }


}
