/*
 * Shows the overseas account-cancellation confirmation screen: an agreement page in a WebView, a
 * countdown that holds the confirm button and the agree checkbox disabled, and give-up and confirm
 * buttons. The agreement is read from the local database on a background task, shown at once if
 * cached, and then requested from the network through the model with the cached version, or an
 * empty one if nothing is cached. Every network reply comes back through accessSuccess and is
 * routed by its flag: 2 stores and shows a new agreement, 3 means the cached one is current, and
 * any other flag is handled as a finished cancellation. On that path the account is marked
 * deleted, removed from the database, reported to the monitor service, and a tips dialog closes
 * the activity.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.res.Configuration;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.Navigation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.bean.AndroidtoJs;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AgreementBean;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CancellationTipsDialog;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.model.CancelAccountModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserAgreementBean;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarBuilder;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarFlag;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

/**
 * 海外版再次确定注销账号
 */
public class OverseasCancellationAgainFrag  extends BaseFragment<CancelAccountModel, String> {
    /**
     * Used both as the agreement type sent to the server and as the suffix of the database key,
     * which is languageCode followed by this value.
     */
    public final String agreementType = "account_cancellation_confirmation";
    public WebView webView;
    public UsercenterTitleView titleView;
    public CheckBoxView agreeCheckBox;
    //取消
    public TextView giveUpButton;
    //确定
    public TextView confirmButton;
    /**
     * Current account, read in initView; the confirm handler takes its long token and the
     * cancellation path takes its uid.
     */
    public GameAccountBean accountBean;
    public String languageCode;
    /** 底部内容 */
    public ViewGroup bottomContainer;
    public TextView bottomText;
    public TextView countdownText;
    /*底部内容end */

    public boolean countdownFinished =false;
    public final int countdownMessageWhat = 1;
    /**
     * Not reset in bindViews, so a rebuilt view continues the countdown from wherever it stopped.
     */
    public int countdownSeconds = 10;
    public final Handler countdownHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Drops any queued tick first, so only one chain of delayed messages is ever pending.
            countdownHandler.removeMessages(countdownMessageWhat);
            // Stops the chain without rescheduling once the views are gone.
            if(null == bottomText){
                return;
            }

            // Trace from bindViews: 10 is shown, and each tick one second apart lowers it to 9, 8
            // … 1. The tick that finds 1 unlocks the screen, about ten seconds after start.
            if(countdownSeconds == 1){
                countdownText.setVisibility(View.GONE);
                countdownFinished = true;
                if(null != confirmButton){
                    confirmButton.setEnabled(true);
                }
                if(null != agreeCheckBox){
                    agreeCheckBox.setEnable(true);
                }
            }else {
                countdownSeconds--;

                // The resource is a format string that receives the remaining seconds.
                countdownText.setText(StringUtils.safeFormat(getStringFromRes(R.string.sdk_cancellation_agree_text_2),countdownSeconds));

                countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat,1000);
            }

        }
    };

    private IBigDataMonitorService getMonitorService() {
        return DianchuSdkManager.getInstance().getBigDataMonitorService();
    }

    private IDeviceService getDeviceService(){
        return DianchuSdkManager.getInstance().getDeviceService();
    }

    @Override
    public CancelAccountModel getModelP() {
        return new CancelAccountModel(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_cance_again_overseas;
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_usercenter_title);
        webView = findViewById(R.id.frag_cancel_webview);
        giveUpButton = findViewById(R.id.frag_cancel_again_overseas_give_up_btn);
        ViewCalculateUtil.setTextSize(giveUpButton,30);
        confirmButton = findViewById(R.id.frag_cancel_again_overseas_confirm_btn);
        ViewCalculateUtil.setTextSize(confirmButton,30);
        bottomContainer = findViewById(R.id.bottom_container);
        agreeCheckBox = findViewById(R.id.frag_cancel_again_overseas_cb);
        // Before the countdown ends the confirm button is disabled, so it cannot fire the
        // cancellation request.
        confirmButton.setEnabled(countdownFinished);
        ViewCalculateUtil.setViewLayoutParam(agreeCheckBox, 32);

        bottomText = findViewById(R.id.frag_cancel_again_overseas_bottom_text);
        // Caps the width of the bottom text at 1100 scaled units in landscape and 550 in portrait.
        if(DianchuSdkManager.getInstance().getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
            bottomText.setMaxWidth(UIUtils.getUIUtils().getWidth(1100));
        } else {
            bottomText.setMaxWidth(UIUtils.getUIUtils().getWidth(550));
        }
        countdownText = findViewById(R.id.frag_cancel_again_overseas_bottom_text1);
        ViewCalculateUtil.setTextSize(bottomText,24);
        ViewCalculateUtil.setTextSize(countdownText,24);
        if(countdownFinished){
            countdownText.setVisibility(View.GONE);
        }else {
            // Clears any earlier tick before starting a new chain, so calling bindViews twice does
            // not make the countdown run twice as fast.
            countdownHandler.removeMessages(countdownMessageWhat);
            countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat,1000);
            countdownText.setText(StringUtils.safeFormat(getStringFromRes(R.string.sdk_cancellation_agree_text_2),countdownSeconds));
        }
        agreeCheckBox.setEnable(countdownFinished);
        // Applies the orientation layout once the views are bound, since onConfigChanged uses the
        // button, title and container fields.
        onConfigChanged();

    }

    @Override
    public void onConfigChanged() {
        // Landscape puts both buttons in one row. The give-up button copies the confirm button's
        // bottomToTop anchor so the two share a bottom edge.
        if(sourceType == Configuration.ORIENTATION_LANDSCAPE){
            ConstraintLayout.LayoutParams confirmLayoutParams = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
            confirmLayoutParams.endToEnd = -2 ;
            ConstraintLayout.LayoutParams giveUpLayoutParams = (ConstraintLayout.LayoutParams) giveUpButton.getLayoutParams();
            giveUpLayoutParams.bottomToTop = confirmLayoutParams.bottomToTop ;
            giveUpLayoutParams.startToStart = -2 ;

            ViewCalculateUtil.setViewLayoutParamLandscape(giveUpButton,500,74,0,23,0,140) ;
            ViewCalculateUtil.setViewLayoutParamLandscape(confirmButton,500,74,0,23,140,0) ;

            ViewCalculateUtil.setViewGroupLayoutParam(titleView,ViewGroup.LayoutParams.MATCH_PARENT,80);
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewLayoutParam(bottomContainer,0,17,8,0);
        }else if(sourceType == Configuration.ORIENTATION_PORTRAIT){
            ViewCalculateUtil.setViewLayoutParam(giveUpButton,585,64,0,22,122,108) ;
            ViewCalculateUtil.setViewLayoutParam(confirmButton,585,64,18,105,122,108) ;
            ViewCalculateUtil.setViewLayoutParam(bottomContainer,0,46,8,0);
            // Portrait on a notched screen makes the title taller by the system bar height and
            // shows its status bar area. Otherwise the title is 80 units high with that area
            // hidden.
            int statusHeight = UIUtils.getUIUtils().getSystemBarHeight(context);
            boolean isNotch = false;
            if (NotchUtils.hasNotchScreen(getActivity())) {
                isNotch = true;
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, statusHeight+80);
            } else {
                isNotch = false;
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            titleView.setStatusBarVisible(isNotch);

        }

    }

    private void initWebView(){
        final WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Sets the WebView background to the same colour as the page, so it shows while content
        // loads.
        webView.setBackgroundColor(context.getResources().getColor(R.color.color_EDEFF2));
        webView.setInitialScale(200);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //默认是UTF-8
        webSettings.setDefaultTextEncodingName("utf-8");
        // File access is off for the loaded page, for file URLs and for universal access from file
        // URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //支持显示WebView的debug调试功能
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        //支持自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Pages can call the AndroidtoJs object as window.dianchu, and it is built with this
        // fragment.
        webView.addJavascriptInterface(new AndroidtoJs(this), "dianchu");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Resends a form on reload instead of dropping it.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    public void initView() {
        initWebView();
        languageCode = LocaleUtil.getSavedLocaleTag();
        accountBean = DianchuSdkManager.getInstance().getCurrentAccount();
        DianchuSdkManager.getInstance().runOnSubThread(
                ()->{
                    // Runs the database lookup off the main thread. Example: tag "en" gives the
                    // key "enaccount_cancellation_confirmation".
                    return AppDatabase.getInstance().getAgreementDao().getAgreementByLanguage(languageCode + agreementType);
                },
                (bean) -> {
                    // With no cached row the request sends an empty version. With a cached row its
                    // content is shown at once and its version is sent, so the server can answer
                    // with flag 3 when it is current.
                    if (bean == null) {
                        model.getAgreement(languageCode,agreementType, "");
                    } else {
                        //db
                        loadAgreement(bean.getContent());
                        //network
                        model.getAgreement(languageCode, agreementType,bean.getVersition());
                    }

                }
        );
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId,"behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });
        // Giving up closes the whole hosting activity rather than going back one page.
        giveUpButton.setOnClickListener(new SafeClickListener(pageId,"behavior_6073") {
            @Override
            public void onSafeClick(View v) {
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener(pageId,"behavior_6072") {
            @Override
            public void onSafeClick(View v) {
                // While the agreement box is unchecked, pressing confirm shows only a toast and
                // sends nothing.
                if(!agreeCheckBox.isChecked()){
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_overseas_cancellation_success_tips);
                }else {
                    //注销弹框
                    loading();
                    // Reports the request behaviour before sending it. The static accessors are
                    // used because this code runs inside an anonymous listener.
                    BehaviorReporter.reportRequest(getPageKey(OverseasCancellationAgainFrag.this),"usercenter/dcsdk/GameCancellationUser","behavior_0100");
                    ((CancelAccountModel)getCancelModel(OverseasCancellationAgainFrag.this)).cancelAccountOverseas(accountBean.getLonge_token());
                }
            }
        });
        // Lets a tap anywhere on the bottom row toggle the checkbox, but only while the checkbox
        // reports itself clickable.
        bottomContainer.setOnClickListener(new SafeClickListener("","") {
            @Override
            public void onSafeClick(View v) {
                if(agreeCheckBox.isClickable()){
                    agreeCheckBox.toggle();

                }
            }
        });

    }

    @Override
    public void accessSuccess(ResponseBean<String> bean) {
        super.accessSuccess(bean);
        // The flag tells apart the agreement replies (2 and 3) from the cancellation reply, which
        // is any other value.
        switch (bean.flag){
            case 2: {//刷新用户协议
                // If the body parses to null nothing is stored and the page shown stays as it is.
                UserAgreementBean agreementBean = JSON.parseObject(bean.body, UserAgreementBean.class);
                if (agreementBean != null) {
                    UserAgreementBean.DataEntity data = agreementBean.getData();
                    AgreementBean dbBean = new AgreementBean();
                    // Stored under the same key initView reads, so the next visit shows this
                    // content before asking the network.
                    dbBean.setLanguageAndCode(languageCode + agreementType);
                    dbBean.setLanguagerange(data.getNew_language_code());
                    dbBean.setContent(data.getContent());
                    dbBean.setDocType(data.getNew_doc_type());
                    dbBean.setVersition(data.getNew_version());
                    AppDatabase.getInstance().getAgreementDao().insert(dbBean);
                    loadAgreement(data.getContent());
                }
            }
            break;

            case 3:{//用户协议已为最新
                Agl.i("dianchuSDK>>>: privicy content is new..");
            }
            break;

            // Every flag other than 2 and 3 reaches here, and here the account is handled as
            // cancelled.
            default:{
            //提交注销成功弹框
                accountBean.setDelete(true);
                // The monitor event is sent only when the monitor service exists. The ip stays an
                // empty string when the device service is missing.
                if (getMonitorService() != null) {
                    Map<String, String> params = new HashMap<>();
                    String ip = "";
                    if (getDeviceService() != null) {
                        ip = getDeviceService().getIpAddress();
                    }
                    JSONObject eventPayload = new JSONObject();
                    eventPayload.put("user_id", accountBean.getUid());
                    eventPayload.put("ip", ip);

                    params.put("event_name", "user_cancellation_start");
                    params.put("event_payload", eventPayload.toJSONString());

                    getMonitorService().doMonitor("client_sdk_event", params);
                }
                // Removes the account's local row by uid before the dialog is shown, so the
                // cancelled account is no longer stored on the device.
                AppDatabase.getInstance().getAccountDao().deleteAccountByUid(accountBean.getUid());
                JSONObject object = JSONObject.parseObject(bean.body);
                // Expects the body to hold data.cancellation_time as an integer, which the tips
                // dialog receives.
                int cancellation_time = object.getJSONObject("data").getInteger("cancellation_time");
                // When the dialog's callback runs, the activity is finished. A quick-login session
                // then exits the account with code 0, and any other session is told the account
                // changed.
                DialogManager.getInstance().postShowDialog(new CancellationTipsDialog(getContext(), R.style.MyDialog, cancellation_time, () -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                        if (DianchuSdkManager.getInstance().isQuickLogin()) {
                            DianchuSdkManager.getInstance().exitAccount(0);
                        } else {
                            LoginAccountHelper.notifyAccountChanged(true);
                        }
                    }
                }));
            }
            break;
        }
    }

    @Override
    public String getPageId() {
        return "page_040";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the status bar settings 10 ms after resume through a post on the confirm button,
        // rather than directly inside onResume.
        confirmButton.postDelayed(()->{
            StatusBarBuilder.with(this)
                    .hideBar(StatusBarFlag.FLAG_HIDE_BAR)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(false)
                    .init();
        }, 10);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened inside the WebView, and only leaves the fragment
        // when there is no WebView history.
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    private void loadAgreement(String content){
        if (content.startsWith("https") || content.startsWith("http") || content.startsWith("www.")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * Gives code outside the fragment instance, such as anonymous listeners, access to the page id
     * field.
     */
    public static String getPageKey(OverseasCancellationAgainFrag frag){
        return frag.pageId;
    }

    /**
     * Returns the model as the base Model type, so callers cast it back to CancelAccountModel.
     */
    public static Model getCancelModel(OverseasCancellationAgainFrag frag){
        return frag.model;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not update views after the fragment is
        // destroyed.
        countdownHandler.removeMessages(countdownMessageWhat);
        // The null check and the null assignment below keep a second onDestroy call from
        // destroying the WebView twice.
        if (webView == null) {
            return;
        }
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
        webView = null;
    }
}
