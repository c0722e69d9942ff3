/*
 * Final confirmation page of mainland account cancellation, showing an agreement in a WebView with
 * give-up and confirm buttons. initView reads the saved locale and the current account, then looks
 * up a cached agreement on a background thread. Cached content is shown at once and its version
 * goes into model.getAgreement; without a cache an empty version is sent. accessSuccess branches
 * on responseBean.flag: 2 caches and shows a fresh agreement, 3 only logs, and every other value
 * is handled as the cancellation reply. A confirmed cancellation marks the account deleted,
 * reports a monitor event, removes the local row and shows a tips dialog that ends the flow.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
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
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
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
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserAgreementBean;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarBuilder;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarFlag;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

public class MainlandCancellationAgainFrag extends BaseFragment<CancelAccountModel, String> {

    /**
     * Used both as the document code sent to model.getAgreement and as the suffix of the cache
     * key, so a language tag L gives the key L + "account_cancellation_confirmation".
     */
    public final String AGREEMENT = "account_cancellation_confirmation";

    public String cancelFragId;
    public UsercenterTitleView titleView;

    public TextView giveUpButton;
    public TextView confirmButton;

    public WebView webView;

    public String language;
    /**
     * Set in initView and read by the confirm handler and accessSuccess, which call methods on it
     * without a null check.
     */
    public GameAccountBean account;

    /**
     * Both service getters may return null; accessSuccess checks each one before use.
     */
    public final IBigDataMonitorService getMonitorService() {
        return DianchuSdkManager.getInstance().getBigDataMonitorService();
    }

    public final IDeviceService getDeviceService() {
        return DianchuSdkManager.getInstance().getDeviceService();
    }

    @Override
    public String getPageId() {
        return "page_037";
    }

    @Override
    public void initArguments() {
        if (getArguments() != null) {
            // Falls back to an empty string when the key is missing, but stays null when the
            // fragment has no arguments at all; the value is sent with the cancellation request.
            cancelFragId = getArguments().getString("JUMP_TO_CANCELFRAG_ID_HASH", "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_cance_again;
    }

    @Override
    public void initView() {
        // Relies on webView having already been assigned in bindViews; it must be configured
        // before loadContent can run from the callback below.
        setupWebView();
        language = LocaleUtil.getSavedLocaleTag();
        account = DianchuSdkManager.getInstance().getCurrentAccount();
        // The first lambda runs the database lookup on a worker thread and the second receives its
        // result; a null result means no cached agreement for this language.
        DianchuSdkManager.getInstance().runOnSubThread(() -> AppDatabase.getInstance().getAgreementDao().getAgreementByLanguage(language + AGREEMENT), code -> {
            if (code == null) {
                model.getAgreement(language, AGREEMENT, "");
            } else {
                loadContent(code.getContent());
                // The cached copy stays on screen; a flag 2 reply replaces it, while a flag 3
                // reply only logs.
                model.getAgreement(language, AGREEMENT, code.getVersition());
            }

        });
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // Back returns to the previous navigation destination, while give up at the next
                // listener finishes the whole activity.
                Navigation.findNavController(v).navigateUp();
            }
        });

        giveUpButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6073") {
            @Override
            public void onSafeClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6072") {
            @Override
            public void onSafeClick(View v) {
                // Shows a loading state before the request; the reply arrives in accessSuccess
                // through its cancellation branch.
                loading();
                BehaviorReporter.reportRequest(pageId, "usercenter/dcsdk/GameCancellationChineseUser", "behavior_0100");
                model.cancelAccountChina(account.getLonge_token(), cancelFragId);
            }
        });
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_usercenter_title);
        webView = findViewById(R.id.frag_cancel_webview);
        giveUpButton = findViewById(R.id.frag_cancel_give_up_btn);
        ViewCalculateUtil.setViewLayoutParam(giveUpButton, 585, 64, 0, 23, 122, 108);
        ViewCalculateUtil.setTextSize(giveUpButton, 30);
        confirmButton = findViewById(R.id.frag_cancel_confirm_btn);
        ViewCalculateUtil.setTextSize(confirmButton, 30);
        // Runs the orientation layout once at bind time; in portrait it resets the give-up
        // button's params set just above, with a top value of 22 instead of 23.
        onConfigChanged();
    }

    public final void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();

        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(context.getResources().getColor(com.dc.angry.api.R.color.dc_background_color));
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
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Remote debugging of page content is on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Page scripts can call the AndroidtoJs object through the global name "dianchu".
        webView.addJavascriptInterface(new AndroidtoJs(this), "dianchu");

        webView.setWebViewClient(new WebViewClient() {
            /**
             * 防止加载网页时调起系统浏览器
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true marks the navigation as handled here after loading it in this
                // same WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // A form resubmission is always sent again without asking the user.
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
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the page only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field cleared below, so a repeated call or a view that
        // was never bound returns here.
        if (webView == null) {
            return;
        }
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred 10 ms so the status bar is hidden and full screen applied after the resume
        // pass.
        confirmButton.postDelayed(() -> StatusBarBuilder.with(this)
                        .hideBar(StatusBarFlag.FLAG_HIDE_BAR)
                        .fullScreen(true).fitsSystemWindows(false)
                        .init()
                , 10);
    }

    public final void loadContent(String content) {
        if (content.startsWith("https") || content.startsWith("http") || content.startsWith("www.")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }


    @Override
    public void accessSuccess(ResponseBean<String> responseBean) {
        super.accessSuccess(responseBean);
        if (responseBean.flag == 2) {
            UserAgreementBean agreementBean = JSON.parseObject(responseBean.body, UserAgreementBean.class);
            if (agreementBean != null) {
                UserAgreementBean.DataEntity dataEntity = agreementBean.getData();
                AgreementBean bean = new AgreementBean();
                bean.setLanguageAndCode(language + AGREEMENT);
                bean.setLanguagerange(dataEntity.getNew_language_code());
                bean.setContent(dataEntity.getContent());
                bean.setDocType(dataEntity.getNew_doc_type());
                bean.setVersition(dataEntity.getNew_version());
                // Stored under the same key initView looks up, so the next visit shows this
                // content at once and sends its version.
                AppDatabase.getInstance().getAgreementDao().insert(bean);
                loadContent(dataEntity.getContent());
            }
        } else if (responseBean.flag == 3) {
            Agl.i("sampleSDK>>>: privicy content is new..");
        } else {
            // The cancellation reply must contain data.is_exist and data.cancellation_time; the
            // time is handed to the tips dialog.
            JSONObject rootObject = JSON.parseObject(responseBean.body);
            JSONObject dataObject = rootObject.getJSONObject("data");
            boolean isExist = dataObject.getBoolean("is_exist");
            int cancelTime = dataObject.getInteger("cancellation_time");
            // When the server reports the account does not exist, only a toast is shown and the
            // account and database stay unchanged.
            if (!isExist) {
                DianchuSdkManager.getInstance().showToastRes(R.string.sdk_frag_cancel_error_tips);
                return;
            }
            account.setDelete(true);

            if (getMonitorService() != null) {
                Map<String, Object> params = new HashMap<>();
                // The event is still sent with an empty IP when the device service is unavailable.
                String ip = getDeviceService() != null ? getDeviceService().getIpAddress() : "";
                JSONObject object = new JSONObject();
                object.put("user_id", account.getUid());
                object.put("ip", ip);
                params.put("event_name", "user_cancellation_start");
                params.put("event_payload", object.toJSONString());
                getMonitorService().doMonitor("client_sdk_event", params);
            }

            // Removes the stored account row by uid after the in-memory account has been marked
            // deleted.
            AppDatabase.getInstance().getAccountDao().deleteAccountByUid(account.getUid());
            DialogManager.getInstance().postShowDialog(new CancellationTipsDialog(getContext(), R.style.MyDialog, cancelTime, () -> {
                // Closing the dialog finishes the activity, then either exits the account under
                // quick login or notifies listeners that the account changed.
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
    }

    @Override
    public void onConfigChanged() {
        // Only landscape and portrait are handled; any other sourceType value leaves the layout
        // unchanged.
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
            layoutParams.endToEnd = -2;
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) giveUpButton.getLayoutParams();
            // The give-up button takes the same bottomToTop anchor as the confirm button.
            layoutParams1.bottomToTop = layoutParams.bottomToTop;
            layoutParams1.startToStart = -2;
            ViewCalculateUtil.setViewLayoutParamLandscape(giveUpButton, 500, 74, 0, 23, 0, 140);
            ViewCalculateUtil.setViewLayoutParamLandscape(confirmButton, 500, 74, 0, 23, 140, 0);
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
        } else if (sourceType == Configuration.ORIENTATION_PORTRAIT) {
            ViewCalculateUtil.setViewLayoutParam(giveUpButton, 585, 64, 0, 22, 122, 108);
            ViewCalculateUtil.setViewLayoutParam(confirmButton, 585, 64, 0, 105, 122, 108);
            int systemBarHeight = UIUtils.getUIUtils().getSystemBarHeight(context);
            boolean hasNotch = NotchUtils.hasNotchScreen(getActivity());
            // On notched screens the title grows by the system bar height and shows its status bar
            // area, e.g. a bar height of 60 gives 60 + 80 = 140.
            if (hasNotch) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, systemBarHeight + 80);
            } else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            titleView.setStatusBarVisible(hasNotch);
        }
    }

    @Override
    public CancelAccountModel getModelP() {
        // Builds a new model bound to this fragment each time it is called.
        return new CancelAccountModel(this);
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }
}
