/*
 * Shows the social login types that can be bound to the account, marks the ones already bound, and
 * starts a bind when an unbound row is tapped. initArguments gathers the bound types, the account
 * token and the bindSocialFlag mode. initView builds the rows through loadSocialList, a row click
 * hands the chosen row to BindSocialModel, and accessSuccess applies the model's results back to
 * the rows. The static socialLoginService set on a click is the service that onActivityForResult
 * later forwards activity results to. onConfigChanged switches between a two-column grid and a
 * single column.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavArgument;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.R;
import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.adapter.UsercenterAdapter;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.bean.UsercenterRvBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.DCGridLayoutManager;
import com.dc.angry.plugin_lp_dianchu.comm.DCLinearLayoutManager;
import com.dc.angry.plugin_lp_dianchu.comm.DebouncedItemClickListener;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.model.BindSocialModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.widget.ListDividerDecoration;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能：绑定社交账号
 */
public class BindSocialFrag extends BaseFragment<BindSocialModel, String> {
    public static final String IS_BIND_SOCIAL_DATAS = "is_bind_social_datas";//是否已经绑定社交账号
    public static final String ACCOUNT_LONG_TOKEN = "account_long_token";//账号长token
    public static final String BIND_SOCIAL_FLAG = "bind_social_flag";//绑定社交标识
    /**
     * Static, so every instance shares it; initView replaces it, and the adapter reads this same
     * list object.
     */
    public static ArrayList<UsercenterRvBean> usercenterItems;
    /**
     * The service chosen by the most recent row click. It is kept static so that
     * onActivityForResult can route the login activity's result back to it.
     */
    public static ISocialLoginService socialLoginService;

    public RecyclerView recyclerView;
    public UsercenterAdapter adapter;
    public UsercenterTitleView titleView;
    /**
     * Click types that are already bound. loadSocialList and accessSuccess compare each row's
     * clickType against this list.
     */
    public ArrayList<String> socialTypeList;
    public String accountLongToken;
    /**
     * A value of 1 puts the page in standalone mode: it shows a close icon, back finishes the
     * activity, and user info is requested on start. Any other value makes back navigate up.
     */
    public int bindSocialFlag;

    /**
     * Indexed in step with the socia_login_itme1 string array: row i gets icon i. Both arrays must
     * keep the same order, and the string array needs at least as many entries as this one.
     */
    public final int[] iconResIds = {
            R.mipmap.dc_login_facebook,//顺序不能颠倒！！！！！！！！！
            R.mipmap.dc_login_twitter,
            R.mipmap.dc_login_vk,
            R.mipmap.dc_login_qq,
            R.mipmap.dc_login_wechat,
            R.mipmap.dc_login_google,
            R.mipmap.dc_loign_huawei,
            R.mipmap.dc_login_pgs,
            R.mipmap.dc_login_google
    };

    /**
     * accessSuccess sets this when the model reports flag 4, so the 500 ms task posted on a click
     * leaves the loading indicator showing instead of hiding it.
     */
    public final AtomicBoolean loadFinished = new AtomicBoolean(false);

    @Override
    public int getLayoutId() {
        return com.dc.angry.plugin_lp_dianchu.R.layout.frag_bind_social;
    }

    @Override
    public String getPageId() {
        return "page_024";
    }

    @Override
    public BindSocialModel getModelP() {
        return new BindSocialModel(this);
    }

    @Override
    public void bindViews() {
        recyclerView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.frag_bind_social_rv);
        titleView = findViewById(com.dc.angry.plugin_lp_dianchu.R.id.frag_usercenter_title);
        // Reads bindSocialFlag as it stands now, so the close icon appears only if initArguments
        // has already set the flag to 1.
        if (bindSocialFlag == 1) {
            titleView.setLeftIconImage(R.mipmap.dc_icon_ui_close);
        }
        //设置标题栏显示风格
        onConfigChanged();
    }

    @Override
    public void initArguments() {
        // Arguments take priority. The real-name info fallback below is used only when no
        // bound-type list was passed in.
        if (getArguments() != null) {
            socialTypeList = getArguments().getStringArrayList(IS_BIND_SOCIAL_DATAS);
            accountLongToken = getArguments().getString(ACCOUNT_LONG_TOKEN);
        }
        if (socialTypeList == null) {
            UserNriclinfoBean.DataEntity realNameInfo = DianchuSdkManager.getInstance().getRealNameInfo();
            if (realNameInfo != null) {
                socialTypeList = realNameInfo.getSocial_type_list();
            }
        }

        // When there is a current account, its token replaces any token that came from the
        // arguments.
        GameAccountBean account2 = DianchuSdkManager.getInstance().getCurrentAccount();
        if (account2 != null) {
            accountLongToken = account2.getLonge_token();
        }

        // The flag comes from the default value of the navigation graph's argument, not from this
        // fragment's arguments. Without that graph argument it stays 0.
        NavArgument bindSocialFlagNavArgument = NavHostFragment.findNavController(this).getGraph().getArguments()
                .get(BIND_SOCIAL_FLAG);
        if (bindSocialFlagNavArgument != null) {
            bindSocialFlag = (int) bindSocialFlagNavArgument.getDefaultValue();
        }
    }

    @Override
    public void initView() {
        // Must be created before the adapter, which is built around this list instance.
        usercenterItems = new ArrayList<>();
        adapter = new UsercenterAdapter(getContext(), usercenterItems, com.dc.angry.plugin_lp_dianchu.R.layout.item_usercenter_rv, sourceType);

        recyclerView.addItemDecoration(new ListDividerDecoration(2, UIUtils.getUIUtils().getWidth(30), UIUtils.getUIUtils().getHeight(30), 0, 0, context));
        recyclerView.setAdapter(adapter);

        // Fills the rows after the adapter is attached, so the notifyDataSetChanged call inside
        // reaches the RecyclerView.
        loadSocialList();

        // In standalone mode the model is asked for user info with the account token.
        if (bindSocialFlag == 1) {
            model.getUserInfo(accountLongToken, pageId);
        }
    }

    @Override
    public void initData() {
        titleView.findViewById(com.dc.angry.plugin_lp_dianchu.R.id.view_back).setOnClickListener(v -> {
            // Standalone mode closes the whole activity; otherwise back returns to the previous
            // page in the navigation graph.
            if (bindSocialFlag == 1) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                Navigation.findNavController(v).navigateUp();
            }
        });

        //第三方登录按钮点击响应
        adapter.setItemClickListener(new DebouncedItemClickListener<UsercenterRvBean>() {
            @Override
            public void onSafeItemClick(ViewGroup parent, View v, UsercenterRvBean item, int position) {
                // The click is reported before the clickable check, so taps on already bound rows
                // are recorded too.
                BehaviorBean behaviorBean = new BehaviorBean(BindSocialFrag.this.pageId);
                behaviorBean.behavior_id = "behavior_6055";
                behaviorBean.behaviorType = "click";
                behaviorBean.loginAndPayType = item.clickType;
                BehaviorReporter.processBehavior(behaviorBean);

                if (!item.itemIsClickable) {
                    return;
                }

                // The service is looked up by the row's loginType. If none is registered, nothing
                // else happens and no loading indicator is shown.
                socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, item.loginType);
                if (socialLoginService == null) {
                    return;
                }
                // The indicator is shown, and a task 500 ms later hides it unless accessSuccess
                // has set loadFinished first. For example, a flag 4 result at 300 ms keeps the
                // indicator showing.
                loading();
                loadFinished.set(false);
                DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> {
                    if (loadFinished.get()) {
                        return;
                    }
                    finishLoading();
                }, 500);
                // The request uses the same static service, so later activity results reach it.
                model.bindSocial(item, accountLongToken, socialLoginService, getActivity(), BindSocialFrag.this.pageId, item.clickType);
            }
        });
    }

    /**
     * 加载社交登录列表
     */
    public final void loadSocialList() {
        // The rows are rebuilt from scratch on each call, so earlier bound states are discarded.
        usercenterItems.clear();

        //开关显示的社交登录列表
        List<String> switchSocialLoginTypes = DianchuSdkManager.getInstance().getSocialLoginServices();

        // Each entry is split on '-': the part before it is the login type and raw title, and the
        // part after it is the click type used for bound checks and reporting. Every entry
        // therefore needs a '-'. For example, an entry of the form huawei-x gives loginType
        // "huawei", title "Huawei" and clickType "x".
        String[] socia_login_itme = getResources().getStringArray(com.dc.angry.plugin_lp_dianchu.R.array.socia_login_itme1);

        for (int i = 0; i < iconResIds.length; i++) {
            UsercenterRvBean bean = new UsercenterRvBean();
            String[] s = socia_login_itme[i].split("-");
            bean.loginType = s[0];
            bean.title = s[0];
            // A raw name with no matching case below keeps its raw text as the title.
            if ("weixin".equals(bean.title)) {
                bean.title = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_social_text_weixin);
            } else if ("qq".equals(bean.title)) {
                bean.title = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_social_text_qq);
            } else if ("pgs".equals(bean.title)) {
                bean.title = "Google Play Games";
            } else if ("facebook".equals(bean.title)) {
                bean.title = "Facebook";
            } else if ("google".equals(bean.title) || "amazona3l".equals(bean.title)) {
                bean.title = "Google";
            } else if ("huawei".equals(bean.title)) {
                bean.title = "Huawei";
            } else if ("twitter".equals(bean.title)) {
                bean.title = "Twitter";
            } else if ("vkontakte".equals(bean.title)) {
                bean.title = "Vkontakte";
            }
            bean.clickType = s[1];

            // Only types switched on in DianchuSdkManager are listed. Bound state is matched on
            // clickType, not loginType.
            if (switchSocialLoginTypes.contains(s[0])) { // 显示第三方登录列表
                // A null socialTypeList marks every listed type as not bound.
                if (socialTypeList != null && socialTypeList.contains(bean.clickType)) {
                    bean.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_is_bind);
                    bean.itemIsClickable = false;
                } else {
                    //可用
                    bean.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_is_not_bind);
                    bean.itemIsClickable = true;
                }
                // The icon is taken by array index, so it stays matched to its entry even when
                // earlier entries are skipped.
                bean.iconRes = iconResIds[i];
                bean.isBindSocialFrag = true;
                usercenterItems.add(bean);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void accessSuccess(ResponseBean<String> t) {
        super.accessSuccess(t);
        // Flag 4 marks loading as finished for the delayed task and keeps the indicator up.
        if (t.flag == 4) {
            loadFinished.set(true);
            loading();
            return;
        }
        // Flag 2 rebuilds every row from the current real-name info. If that info is null, the
        // rows stay as they are.
        if (t.flag == 2) {

            UserNriclinfoBean.DataEntity realNameInfo = DianchuSdkManager.getInstance().getRealNameInfo();
            if (realNameInfo != null) {
                socialTypeList = realNameInfo.getSocial_type_list();
                loadSocialList();
            }

            return;
        }

        // Any other flag carries in its body the click type that was just bound.
        String clickType = t.body;
        // Set before the row lookup, so UserCenterFrag is flagged for refresh even when no row
        // matches.
        UserCenterFrag.needRefresh = true;
        for (UsercenterRvBean bean : usercenterItems) {
            // Only the first row with that click type is updated. If no row matches, the list is
            // left unchanged.
            if (bean.clickType.equals(clickType)) {
                bean.rightText = getStringFromRes(com.dc.angry.plugin_lp_dianchu.R.string.sdk_is_bind);
                bean.itemIsClickable = false;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        // Uses the static service from the last click. When no lifecycle handler comes back, the
        // result is dropped.
        ISocialLifecycle revertService = ServiceFinderProxy.revertService(socialLoginService);
        if (revertService != null) {
            revertService.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onConfigChanged() {

        // Uses sourceType rather than reading the configuration. A value that is neither
        // orientation leaves the layout manager and sizes untouched.
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape shows the rows as a two-column grid and hides the title's status bar area.
            recyclerView.setLayoutManager(new DCGridLayoutManager(getContext(), 2));
            ViewCalculateUtil.setViewLayoutParam(recyclerView, 20, 0, 31, 31);

            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
        } else if (sourceType == Configuration.ORIENTATION_PORTRAIT) {
            int systemBarHeight = UIUtils.getUIUtils().getSystemBarHeight(context);
            // On a notched screen the title grows by the system bar height and shows its status
            // bar area. For example, a bar height of 24 gives a title height of 104.
            boolean notchScreen = NotchUtils.hasNotchScreen(getActivity());
            if (notchScreen) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, systemBarHeight + 80);
            } else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            titleView.setStatusBarVisible(notchScreen);
            // Portrait shows the rows as a single vertical list.
            recyclerView.setLayoutManager(new DCLinearLayoutManager(getContext()));
            ViewCalculateUtil.setViewLayoutParam(recyclerView, 40, 0, 25, 25);
        }

    }
}
