/*
 * Shows the overseas account-cancellation agreement in a WebView and keeps the next step locked
 * behind a ten-second countdown and an agreement checkbox. initArguments reads the jump type,
 * which initView uses to choose the agreement type and page id. bindViews finds the views and
 * starts the countdown, and initData wires the clicks. The agreement text is read first from a
 * local database cache keyed by language plus agreement type. The CancelAccountModel then asks the
 * server with the cached version, and accessSuccess stores and shows newer content. The countdown
 * Handler shares countdown and countdownFinished with bindViews, so a rebuilt view keeps its
 * unlocked state.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.annotation.SuppressLint;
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

import androidx.navigation.Navigation;

import com.alibaba.fastjson.JSON;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.bean.AndroidtoJs;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AgreementBean;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.model.CancelAccountModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserAgreementBean;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarBuilder;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarFlag;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;

import java.lang.ref.WeakReference;

/**
 * 海外注销协议
 */
public class OverseasCancellationFrag extends BaseFragment<CancelAccountModel, String> {

    public GameAccountBean account;

    public UsercenterTitleView titleView;
    public WebView webView;

    public ViewGroup bottomContainer;
    public CheckBoxView agreeCheckBox;
    public TextView bottomText;
    public TextView countdownText;
    public TextView confirmButton;

    /**
     * Used both as the Handler message code and as the countdown value at which the countdown
     * stops.
     */
    public final int countdownEnd = 1;
    /**
     * A value of 1 selects the cancellation confirmation agreement and page_027. Any other value,
     * including the default 0 when there are no arguments, selects the cancellation agreement and
     * page_028.
     */
    public int jumpType;

    /**
     * language and agreementType are set in initView. Joined as language + agreementType they form
     * the cache key, and separately they are the server request parameters.
     */
    public String language;
    public String agreementType;

    @Override
    public void onConfigChanged() {
        // Landscape uses a fixed 80-unit title with no status bar area. In portrait on a notched
        // screen, the system bar height is added to the title so its content sits below the notch.
        // Any other orientation value leaves the layout unchanged.
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewLayoutParam(bottomContainer, 0, 17, 0, 0);
        } else if (sourceType == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            ViewCalculateUtil.setViewLayoutParam(bottomContainer, 0, 46, 0, 0);
            final int height = UIUtils.getUIUtils().getSystemBarHeight(context);
            final boolean hasNotch = NotchUtils.hasNotchScreen(getActivity());
            if (hasNotch) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, height + 80);
            } else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            titleView.setStatusBarVisible(hasNotch);
        }
    }

    @Override
    public CancelAccountModel getModelP() {
        return new CancelAccountModel(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_cancel;
    }

    @Override
    public String getPageId() {
        return "page_038";
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void initView() {
        initWebView();
        if (jumpType == 1) {
            agreementType = "account_cancellation_confirmation";
            setPageId("page_027");
        } else {
            setPageId("page_028");
            agreementType = "account_cancellation_agreement";
        }
        language = LocaleUtil.getSavedLocaleTag();

        // The cache read runs on a sub thread. The callback shows cached content at once and still
        // asks the server, passing the cached version. With no cache an empty version is sent.
        // accessSuccess treats flag 3 as up to date and flag 2 as newer content.
        DianchuSdkManager.getInstance().runOnSubThread(
                () -> AppDatabase.getInstance().getAgreementDao()
                        .getAgreementByLanguage(language + agreementType),
                agreement -> {
                    if (agreement == null) {
                        // 本地没有缓存，直接请求服务端协议
                        model.getAgreement(language, agreementType, "");
                    } else {
                        // 本地有缓存，直接用缓存里的加载界面
                        loadContent(agreement.getContent());
                        // 用本地缓存的版本号请求服务端协议
                        model.getAgreement(language, agreementType, agreement.getVersition());
                    }
                });
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6071") {
            @Override
            public void onSafeClick(View v) {
                // While the box is unchecked, the step is refused with a toast and no navigation
                // happens. The box itself is only enabled once the countdown ends.
                if (!agreeCheckBox.isChecked()) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_overseas_cancellation_success_tips);
                    return;
                }
                Navigation.findNavController(v).navigate(R.id.action_cancelFragment_to_overseasCancellationVerify);
            }
        });

        // Tapping anywhere in the bottom row toggles the checkbox. The isClickable check leaves
        // the box untouched when the widget reports it is not clickable.
        bottomContainer.setOnClickListener(new SafeClickListener("", "") {
            @Override
            public void onSafeClick(View v) {
                if (agreeCheckBox.isClickable()) {
                    agreeCheckBox.toggle();
                }
            }
        });
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_usercenter_title);
        webView = findViewById(R.id.frag_cancel_webview);

        bottomContainer = findViewById(R.id.bottom_container);
        confirmButton = findViewById(R.id.frag_cancel_btn);
        ViewCalculateUtil.setViewLayoutParam(confirmButton, 585, 64, 18, 20, 122, 108);
        ViewCalculateUtil.setTextSize(confirmButton, 30);
        // The button and checkbox enabled states follow countdownFinished, so a view rebuilt after
        // the countdown ended starts unlocked.
        confirmButton.setEnabled(countdownFinished);
        DianchuSdkManager.getInstance().setTextFromRes(new WeakReference<TextView>(confirmButton), R.string.sdk_check_account_next);

        agreeCheckBox = findViewById(R.id.frag_cancel_bottom_cb);
        ViewCalculateUtil.setViewLayoutParam(agreeCheckBox, 32);

        bottomText = findViewById(R.id.frag_cancel_bottom_text);
        countdownText = findViewById(R.id.frag_cancel_bottom_text1);
        if (countdownFinished) {
            countdownText.setVisibility(View.GONE);
        } else {
            countdownText.setVisibility(View.VISIBLE);
            // Pending ticks are removed before sending one, so a rebuilt view does not start a
            // second chain that would count down twice per second.
            countdownHandler.removeMessages(countdownEnd);
            countdownHandler.sendEmptyMessageDelayed(countdownEnd, 1000);
            countdownText.setText(StringUtils.safeFormat(getStringFromRes(R.string.sdk_cancellation_agree_text_2), countdown));
        }

        agreeCheckBox.setEnable(countdownFinished);

        ViewCalculateUtil.setTextSize(bottomText, 24);
        ViewCalculateUtil.setTextSize(countdownText, 24);
        // Landscape allows twice the scaled text width of portrait, 1100 against 550 design units.
        if (DianchuSdkManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            bottomText.setMaxWidth(UIUtils.getUIUtils().getWidth(1100));
        } else {
            bottomText.setMaxWidth(UIUtils.getUIUtils().getWidth(550));
        }

        DianchuSdkManager.getInstance().setTextFromRes(new WeakReference<TextView>(bottomText), R.string.sdk_cancellation_agree_text_1);

        // Runs the orientation layout only after the views are bound, because onConfigChanged uses
        // titleView and bottomContainer.
        onConfigChanged();
    }

    @Override
    public void initArguments() {
        if (getArguments() != null) {
            jumpType = getArguments().getInt("jumpToCancelFragType", 0);
        }
    }

    /**
     * Starts at 10 and is shown at once. Each tick a second later lowers it by one, so the text
     * reads 10 down to 1. The tick after 1 is shown, about ten seconds in, hides the text and
     * unlocks the controls.
     */
    public int countdown = 10;
    public boolean countdownFinished = false;
    /**
     * Bound to the main looper, so ticks update views on the UI thread.
     */
    public final Handler countdownHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Clearing here leaves at most one tick queued at any time.
            countdownHandler.removeMessages(countdownEnd);
            // With no bound views the chain ends here, because nothing is re-sent.
            if (bottomText == null) {
                return;
            }
            if (countdown == countdownEnd) {
                countdownText.setVisibility(View.GONE);
                countdownFinished = true;
                if (confirmButton != null) {
                    confirmButton.setEnabled(true);
                }
                if (agreeCheckBox != null) {
                    agreeCheckBox.setEnable(true);
                }
                return;
            } else {
                countdown--;
                countdownText.setText(StringUtils.safeFormat(getStringFromRes(R.string.sdk_cancellation_agree_text_2), countdown));
                countdownHandler.sendEmptyMessageDelayed(countdownEnd, 1000);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's page history and only leaves the fragment when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(context.getResources().getColor(com.dc.angry.api.R.color.dc_background_color));
        // Starts the page at 200 percent scale.
        webView.setInitialScale(200);
        // 启用JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原声缩放控件
        webSettings.setDisplayZoomControls(false);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 启用DOM存储和数据库存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置网页的编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 禁止webView访问文件
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        //启用图片加载
        webSettings.setLoadsImagesAutomatically(true);
        //开启debug模式
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 允许混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setNeedInitialFocus(true);
        // 设置字符编码
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 注册供网页JS调用的Java对象
        webView.addJavascriptInterface(new AndroidtoJs(this), "dianchu");

        // 拦截URL，使网页内点击的所有链接都在webview内打开，而不调用系统默认显示网页的方式
        // 设置在url加载开始、加载结束、加载错误，遇到Https错误时回调的方法
        webView.setWebViewClient(new WebViewClient() {
            // 表单重新提交时直接重发
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Re-posts a form without asking the user.
                resend.sendToTarget();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true stops it opening
                // elsewhere.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        // 设置标题，进度条 等回调显示
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    @Override
    public void accessSuccess(ResponseBean<String> responseBean) {
        super.accessSuccess(responseBean);
        // Flag 2 means newer agreement content and flag 3 means the cached copy is current. Any
        // other flag is handled as a completed account deletion.
        int flag = responseBean.flag;
        if (flag == 2) {
            //  需要更新文档
            UserAgreementBean bean = JSON.parseObject(responseBean.body, UserAgreementBean.class);
            if (bean != null) {
                UserAgreementBean.DataEntity dataEntity = bean.getData();
                AgreementBean agreement = new AgreementBean();
                agreement.setLanguageAndCode(language + agreementType);
                agreement.setLanguagerange(dataEntity.getNew_language_code());
                agreement.setContent(dataEntity.getContent());
                agreement.setDocType(dataEntity.getNew_doc_type());
                agreement.setVersition(dataEntity.getNew_version());
                AppDatabase.getInstance().getAgreementDao().insert(agreement);
                // 加载文档
                loadContent(dataEntity.getContent());
            }
        } else if (flag == 3) {
            // 不需要加载网络请求文档
            Agl.i("sampleSDK>>>: privicy content is new..");
        } else {
            // 删除账号成功
            account.setDelete(true);
            // The account is kept but marked deleted. Listeners are then notified and the host
            // activity closes.
            AppDatabase.getInstance().getAccountDao().updateAccount(account);
            LoginAccountHelper.notifyAccountChanged(true);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void loadContent(String content) {
        if (content.startsWith("https") || content.startsWith("http") || content.startsWith("www.")) {
            // 如果是网址就展示链接内容
            webView.loadUrl(content);
        } else {
            // 其他就展示服务器下发的文本信息
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 延迟设置状态栏，隐藏系统栏
        confirmButton.postDelayed(() -> StatusBarBuilder.with(OverseasCancellationFrag.this)
                .hideBar(StatusBarFlag.FLAG_HIDE_BAR).fullScreen(true).statusBarDarkFont(false).init(), 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks stops the Handler touching views after destroy.
        countdownHandler.removeMessages(countdownEnd);
        // The null check, together with nulling the field below, makes a repeated destroy do
        // nothing.
        if (null == webView) {
            return;
        }
        // 清除历史和缓存并销毁WebView
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
        webView = null;
    }
}
