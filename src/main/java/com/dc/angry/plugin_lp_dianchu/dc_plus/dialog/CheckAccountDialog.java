/*
 * Account picker shown at login: it loads saved accounts from the local database, flags the first
 * one as the common account and shows the selection in a summary view above an expandable list.
 * Selecting, expanding, deleting and adding accounts change selectedAccount, accounts and the
 * adapter together, so refreshAccountInfo, updateListHeight or notifyDataSetChanged are rerun
 * after each change. Login routes the selected account by its type code and account string to one
 * of the presenter's calls, a social-login service or the password dialog. initData must run
 * before initView and initListener, since it sets hasFooter and the views both use.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.adapter.AccountAdapter;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.comm.DebouncedItemClickListener;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusAccountPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.plugin_lp_dianchu.widget.DCAccountView;
import com.dc.angry.utils.common.DateUtil;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.widget.DCConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckAccountDialog extends BaseMvpDialog<PlusAccountPresenter, GameAccountBean> {

    public RecyclerView accountList;//账号列表
    public AccountAdapter accountAdapter;//账号列表适配器
    public TextView helpText;//帮助文字
    public TextView moreLoginText;//更多登录
    public TextView loginText;//登录
    public DCAccountView accountView;//选中的账号
    /**
     * Flipped by tapping the summary view; refreshAccountInfo reads it to choose the up or down
     * arrow.
     */
    public boolean listExpanded;//列表是否展开，默认不展开
    public ImageView logoImage;//logo
    public ImageView backImage;//返回键
    /**
     * Backing list shared with the adapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    public List<GameAccountBean> accounts;

    public GameAccountBean selectedAccount;//当前选中的账号
    /**
     * Set in initData; when true it adds a footer row to the adapter and one row to the height
     * count in updateListHeight.
     */
    public boolean hasFooter;//列表是否显示底部项
    public ISocialLoginService socialLoginService;

    /**
     * Shows the back arrow when true; when false this dialog dismisses the others on show.
     */
    public boolean canBack;//是否可以返回

    public CheckAccountDialog() {
        this(false);
    }

    public CheckAccountDialog(boolean canBack) {
        super();
        this.canBack = canBack;
    }

    private void setupMoreLoginLink() {
        String moreLogin = DianchuSdkManager.getInstance().getStringRes(R.string.sdk_more_login) + " >";
        SpannableStringBuilder sp = new SpannableStringBuilder(moreLogin);
        UnderlineSpan moreUnderlineSpan = new UnderlineSpan();
        // The underline covers the whole text, including the appended " >".
        sp.setSpan(moreUnderlineSpan, 0, moreLogin.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        moreLoginText.setText(sp);
    }

    /**
     * 加载账号列表
     */
    public final void loadAccounts() {
        // The first lambda runs the database query off the main thread, and its return value is
        // handed to the second lambda, which updates the list and views.
        DianchuSdkManager.getInstance().runOnSubThread(() -> {
            List<GameAccountBean> localAccounts = AppDatabase.getInstance().getAccountDao().getAccountByTimeSort();
            if (localAccounts != null && localAccounts.size() > 0) {
                // Only the first account returned is flagged as the common one; a null or empty
                // result flags nothing.
                localAccounts.get(0).isCommAccount = true;
            }
            return localAccounts;
        }, data -> {
            // addAll appends rather than replaces, so each call adds to whatever the list already
            // holds.
            accounts.addAll(data);
            if (accountAdapter != null) {
                accountAdapter.notifyDataSetChanged();
                // The selection defaults to the first account, so an empty database leaves
                // selectedAccount null and the summary view unchanged.
                if(accounts!=null&&accounts.size()>0){
                    selectedAccount=accounts.get(0);
                    refreshAccountInfo();
                    updateListHeight();
                }
            }
        });
    }

    /**
     * 刷新账号信息
     */
    public final void refreshAccountInfo() {
        if (selectedAccount == null) {
            return;
        }
        accountView.setLeftIconRes(selectedAccount.resId);
        accountView.setCommAccountLabel(selectedAccount.isCommAccount);
        // The arrow points up while the list is expanded and down otherwise.
        accountView.setRightIcon(listExpanded ? com.dc.angry.api.R.mipmap.dc_icon_up : com.dc.angry.api.R.mipmap.dc_icon_down, false);
        // The time and account text are set in a posted runnable, which reads selectedAccount when
        // it runs, so the latest selection is what gets shown.
        DianchuSdkManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String currentYear = DateUtil.year();
                String lastYear = DateUtil.year(selectedAccount.getLast_login_time());
                long interval = System.currentTimeMillis() - selectedAccount.getLast_login_time();
                // A last login in another year shows the full date, and one within the past 24
                // hours shows minutes or hours. Anything else, including a future time that gives
                // a negative interval, shows month and day.
                if (!currentYear.equals(lastYear)) {
                    accountView.setTimeStr(StringUtils.safeFormat(getSdkString(R.string.sdk_check_account_d), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(selectedAccount.getLast_login_time()))));
                } else if (interval >= 0 && interval <= 24 * 60 * 60 * 1000) {
                    // Example: an interval of 5,400,000 ms gives 1.5 hours, shown as 1 hour;
                    // 1,800,000 ms gives 0.5 hours, shown as 30 minutes.
                    float hours = interval / (float) (60 * 60 * 1000);
                    if (hours < 1) {
                        int minute = (int) (hours * 60);
                        accountView.setTimeStr(StringUtils.safeFormat(getSdkString(R.string.sdk_check_account_m), String.valueOf(minute)));
                    } else {
                        accountView.setTimeStr(StringUtils.safeFormat(getSdkString(R.string.sdk_check_account_h), String.valueOf((int) hours)));
                    }
                } else {
                    accountView.setTimeStr(StringUtils.safeFormat(getSdkString(R.string.sdk_check_account_d), new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(selectedAccount.getLast_login_time()))));
                }
                accountView.setServerAndRole(selectedAccount.getServerName(), selectedAccount.getRoleName());
                accountView.setAccountInfo("");
                // The type code decides which field names the account: the phone number, the
                // account string, or a name built from the uid.
                if ("100".equals(selectedAccount.getType())) {
                    accountView.setAccountInfo(selectedAccount.getPhoneNum());
                } else if ("1002".equals(selectedAccount.getType()) || "1003".equals(selectedAccount.getType())) {
                    accountView.setAccountInfo(selectedAccount.getAccount());
                } else if ("-2".equals(selectedAccount.getType())) {
                    accountView.setAccountInfo(LoginAccountHelper.buildDcAccountName(selectedAccount.getUid()));
                } else {
                    String username = selectedAccount.getUser_name();
                    // A null or empty user name falls back to the name built from the uid.
                    if (TextUtils.isEmpty(username)) {
                        username = LoginAccountHelper.buildDcAccountName(selectedAccount.getUid());
                        accountView.setAccountInfo(username);
                    } else {
                        accountView.setAccountInfo(username);
                    }
                }
            }
        });

    }

    /**
     * 根据账号数量更新列表高度
     */
    public final void updateListHeight() {
        DCConstraintLayout.LayoutParams layoutParams = (DCConstraintLayout.LayoutParams) accountList.getLayoutParams();
        DCConstraintLayout.LayoutInfo layoutInfo = layoutParams.getAutoLayoutInfo();
        // Each row takes 88 units, and at three or more rows the height is fixed at 220. Example:
        // one account plus a footer gives 2 rows and 176, while three accounts give 220.
        int count = accounts.size() + (hasFooter ? 1 : 0);
        if (count > 2) {//超过两条时使用固定高度
            layoutInfo.height = 220;
        } else {
            layoutInfo.height = count * 88;
        }
        // Setting the params again makes the list apply the changed height.
        accountList.setLayoutParams(layoutParams);
    }

    @Override
    public void onShown() {
        trackEvent("选择登录方式", "event_42", null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_check_account;
    }

    @Override
    public void initView() {
        // The list is created here before loadAccounts fills it, and the adapter holds this same
        // instance.
        accounts = new ArrayList<>();
        accountAdapter = new AccountAdapter(context, accounts, R.layout.dc_item_check_account);
        // hasFooter has to be set before this point, which initData does.
        if (hasFooter) {//显示底部项
            accountAdapter.addFooterLayout(R.layout.dc_item_check_account_footer);
        }
        accountList.setLayoutManager(new LinearLayoutManager(context));
        accountList.setAdapter(accountAdapter);
        loadAccounts();
    }

    @Override
    public void initListener() {
        helpText.setOnClickListener(new SafeClickListener(pageId,"behavior_6032_2") {
            @Override
            public void onSafeClick(View v) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
        backImage.setOnClickListener(new SafeClickListener(pageId,"behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissTop();
            }
        });
        accountView.setOnClickListener(new SafeClickListener(pageId,"behavior_6032") {
            @Override
            public void onSafeClick(View v) {
                if (selectedAccount == null) {
                    return;
                }
                // Taps are ignored until an account is selected; after that each tap opens or
                // closes the list and redraws the arrow.
                listExpanded = !listExpanded;
                accountList.setVisibility(listExpanded ? View.VISIBLE : View.GONE);
                refreshAccountInfo();
                accountAdapter.notifyDataSetChanged();
            }
        });
        accountAdapter.setItemClickListener(new DebouncedItemClickListener<GameAccountBean>(100L) {
            @Override
            public void onSafeItemClick(ViewGroup parent, View view, GameAccountBean gameAccountBean, int position) {
                // Picking a row closes the list and makes that row the selection.
                accountList.setVisibility(View.GONE);
                listExpanded = false;
                selectedAccount = gameAccountBean;
                refreshAccountInfo();
            }

        });
        accountAdapter.setListener(new AccountAdapter.AccountListener() {
            @Override
            public void onDeleteClick(int position, GameAccountBean accountBean) {
                DialogManager.getInstance().postShowDialog(new DeleteAccountDialog(confirm -> {
                    if (!confirm) {
                        return;
                    }
                    // The account is flagged as deleted and written back to the database instead
                    // of being removed from it.
                    accountBean.setDelete(true);
                    AppDatabase.getInstance().getAccountDao().updateAccount(accountBean);
                    // Deleting the only remaining account leaves nothing to pick, so the login
                    // dialog is shown and the list is left as it is.
                    if (accounts.size() == 1) {
                        DialogUtil.showLoginDialog();
                        return;
                    }
                    // If the deleted account was the selection, a neighbour is picked while
                    // positions are still valid: the previous one when it was last, otherwise the
                    // next.
                    if (selectedAccount == accountBean) {
                        if (position == accounts.size() - 1) {
                            selectedAccount = accounts.get(position - 1);
                        } else {
                            selectedAccount = accounts.get(position + 1);
                        }
                        refreshAccountInfo();
                    }
                    // Removed by object, after the neighbour lookup above has used its position.
                    accounts.remove(accountBean);
                    updateListHeight();
                    accountAdapter.notifyDataSetChanged();
                }));
            }

            @Override
            public void onAddClick() {
                BehaviorReporter.reportBehavior(pageId, "behavior_01303");
                DialogManager.getInstance().postShowDialog(new AccountLoginDialog());
            }
        });
        moreLoginText.setOnClickListener(new SafeClickListener(pageId,"behavior_6031") {
            @Override
            public void onSafeClick(View v) {
                DialogUtil.showLoginDialog(false);
            }
        });
        loginText.setOnClickListener(new SafeClickListener(pageId,"behavior_6030") {
            @Override
            public void onSafeClick(View v) {
                loginWithSelected();
            }
        });
    }

    /**
     * 用当前选中账号登陆
     */
    public final void loginWithSelected() {
        if (selectedAccount == null) {
            return;
        }
        // A saved phone number is recorded with type 100 whatever the account's own type is.
        String phone = selectedAccount.getPhoneNum();
        if (!TextUtils.isEmpty(phone)) {
            DianchuSdkManager.getInstance().setAccountName(phone, "100");
        } else {
            DianchuSdkManager.getInstance().setAccountName(selectedAccount.getUser_name(), selectedAccount.getType());
        }
        DianchuSdkManager.getInstance().setCheckAccountUid(selectedAccount.getUid());
        String account = selectedAccount.getAccount();
        // A null account string becomes empty, so the contains and startsWith calls below always
        // have a string to work on.
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        SocialLoginBean socialLoginBean = new SocialLoginBean();
        socialLoginBean.accountUid = selectedAccount.getUid();
        // The type checks run in order and each returns early. Type 1006 goes to onAccountError,
        // and 1003 matching the cached device login id or the device id goes there too. Type 1009
        // goes to onAccountSelected, and any other type except 1003 goes to onAccountRemoved, so
        // only 1003 accounts reach the social and password branches.
        if("1006".equals(selectedAccount.getType())) {
            showLoadingSafely();
            presenter.onAccountError(selectedAccount.getUid());
            return;
        }
        if ("1003".equals(selectedAccount.getType())) {
            String deviceAccount = DianchuSdkManager.getInstance().getCachedDeviceLoginId();
            String deviceId = DianchuSdkManager.getInstance().getDeviceId();
            if (account.equals(deviceAccount) || deviceId.equals(account)) {
                showLoadingSafely();
                presenter.onAccountError(selectedAccount.getUid());
                return;
            }
        }
        if ("1009".equals(selectedAccount.getType())) {
            presenter.onAccountSelected(selectedAccount);
            return;
        }
        if (!"1003".equals(selectedAccount.getType())) {
            showLoadingSafely();
            presenter.onAccountRemoved(selectedAccount);
            return;
        }
        // The account string's prefix, with an underscore or a hyphen, picks the social-login
        // service name and login type code; checks run in order, so the first match wins.
        if (account.contains("facebook_") || account.contains("facebook-")) {//facebook登录
            socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, "facebook");
            socialLoginBean.loginType = "101";
        } else if (account.contains("google_") || account.contains("google-")) {//google快速登录
            socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, "google");
            socialLoginBean.loginType = "105";
        } else if (account.contains("twitter_") || account.contains("twitter-")) {//twitter快速登录
            socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, "twitter");
            socialLoginBean.loginType = "102";
        } else if (account.contains("vkontakte_") || account.contains("vkontakte-")) {//vk快速登录
            socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, "vkontakte");
            socialLoginBean.loginType = "103";
        } else if (account.contains("huawei_") || account.contains("huawei-")) {//huawei快速登录
            socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, "huawei");
            socialLoginBean.loginType = "136";
        } else if (account.contains("pgs_") || account.contains("pgs-")) {//pgs快速登录
            socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, "pgs");
            socialLoginBean.loginType = "149";
        } else {
            // No known prefix: log in with the stored password, or open the password dialog; this
            // branch never uses socialLoginService.
            String passwrod = selectedAccount.getPassword();
            if (!TextUtils.isEmpty(passwrod)) {//有密码，可以登录
                presenter.onAccountUpdated(account, passwrod);
            } else {//密码为空
                if (!TextUtils.isEmpty(account) && account.startsWith("DC")) {//默认密码
                    presenter.onAccountUpdated(account, "111111");
                } else {//需要输入密码登录
                    DialogManager.getInstance().postShowDialog(new PasswordLoginDialog());
                }
            }
            return;
        }
        // findService gave nothing for the chosen name, so only a toast is shown and no loading
        // starts.
        if (socialLoginService == null) {
            DianchuSdkManager.getInstance().showToastText("The social login does not exist");
            return;
        }
        // Loading is shown before each presenter call in this method except onAccountSelected and
        // onAccountUpdated.
        showLoadingSafely();
        presenter.onSocialLogin(socialLoginBean, socialLoginService, DianchuSdkManager.getInstance().getActivity());
    }

    @Override
    public PlusAccountPresenter createPresenter() {
        return new PlusAccountPresenter(pageId);
    }

    @Override
    public void initData() {
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            // On the mainland the footer also appears when isNeedSetPassword is true; elsewhere
            // only hasAccountLogin decides.
            hasFooter = DianchuSdkManager.getInstance().isNeedSetPassword() || DianchuSdkManager.getInstance().hasAccountLogin();
        } else {
            hasFooter = DianchuSdkManager.getInstance().hasAccountLogin();
        }
        accountView = findViewById(R.id.dc_dialog_check_account_info);
        accountView.setRightIcon(com.dc.angry.api.R.mipmap.dc_icon_down, false);
        helpText = findViewById(R.id.dc_dialog_check_account_help);
        DianchuSdkManager.getInstance().underlineText(helpText);
        moreLoginText = findViewById(R.id.dc_dialog_check_account_more_login);
        loginText = findViewById(R.id.dc_dialog_check_account_login);
        accountList = findViewById(R.id.dc_dialog_check_account_rv);
        logoImage = findViewById(R.id.dc_dialog_check_account_logo);
        backImage = findViewById(R.id.dc_dialog_check_account_back);
        if (!DianchuSdkManager.getInstance().isChineseMainland()) {
            logoImage.setImageResource(com.dc.angry.api.R.mipmap.dc_logo);
        }
        backImage.setVisibility(canBack ? View.VISIBLE : View.GONE);
        setupMoreLoginLink();
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        // A picker with no back clears the other dialogs, while one with back keeps them so
        // dismissTop returns to the previous one.
        return !canBack;
    }

    @Override
    public boolean needsRegistration() {
        return true;
    }

    @Override
    public String createPageId() {
        return "page_013";
    }

    @Override
    public void handleResponse(ResponseBean<GameAccountBean> responseBean) {
        // Every response, whatever its content, logs the SDK out.
        DianchuSdkManager.getInstance().logout();
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }
}
