/*
 * Shows the account cancellation agreement in a WebView and lets the user go on to identity
 * verification once the consent box is ticked. On setup it reads a cached agreement from the local
 * database on a background thread. If one is found it is shown at once, and the model is then
 * asked for the agreement with the cached version, or with an empty version when nothing is
 * cached. A reply with flag 2 arrives in accessSuccess, is stored under the same
 * language-plus-type key and replaces the shown content. initWebView runs first in initView so
 * that mWebView is configured before loadContent writes into it.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.bean.AndroidtoJs;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AgreementBean;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.model.CancelAccountModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.BaseResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserAgreementBean;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarBuilder;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarFlag;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;

/**
 * Typed on CancelAccountModel and String bodies, so each network reply reaches accessSuccess as
 * raw JSON text that is parsed here.
 */
public class MainlandCancellationFrag extends BaseFragment<CancelAccountModel, String> {

    public WebView mWebView;
    public TextView btCancellation;
    public CheckBoxView mCheckBox;
    public UsercenterTitleView mTitleView;
    public ViewGroup mOptionWrap;

    /**
     * Appended to languageCode to form the database key for the cached agreement; for example "en"
     * gives "enaccount_cancellation_agreement". The same string is sent to the model as the
     * agreement type.
     */
    public final String agreementType = "account_cancellation_agreement";
    /**
     * Set in initView from the saved locale tag and reused in accessSuccess, so a reply is stored
     * under the language that was current when the request was made.
     */
    public String languageCode;

    private void loadContent(String content) {
        if (content.startsWith("https")||content.startsWith("http")||content.startsWith("www.")){
            mWebView.loadUrl(content);
        }else {
            // With a null base URL the fragment gets a blank origin, so relative links inside it
            // have nothing to resolve against.
            mWebView.loadDataWithBaseURL(null,content,"text/html",  "UTF-8",null);
        }
    }

    /**
     * Sets the WebView's settings, the JavaScript bridge and both clients; runs before any
     * agreement content is loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        WebSettings  settings = mWebView.getSettings();

        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setBackgroundColor(context.getResources().getColor(R.color.color_EDEFF2));
        // Starts at 200 percent zoom; the zoom support enabled below still lets the user pinch to
        // change it.
        mWebView.setInitialScale(200);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);//按住放大缩小
        settings.setDisplayZoomControls(false);// hide the button
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes each URL load go to the network, so a remote agreement page always
        // reflects the server copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        // 用户可自由配置，是否处理文件 false off
        settings.setAllowFileAccess(false);
        // 用户可自由配置，执行脚本，load file
        settings.setAllowFileAccessFromFileURLs(false);
        // 用户可自由配置，访问其他资源 ,load file
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);

        // Remote debugging through browser dev tools is switched on only when the app carries the
        // debuggable flag.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Compatibility mode lets an HTTPS page load some insecure subresources such as images
        // while still blocking the riskier kinds.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        settings.setMediaPlaybackRequiresUserGesture(false);
        //自动聚焦
        settings.setNeedInitialFocus(true);
        //设置编码类型
        settings.setDefaultTextEncodingName("UTF-8");
        // Exposes an AndroidtoJs instance that holds this fragment to page scripts as the global
        // "dianchu"; scripts can reach it only because JavaScript is enabled above.
        mWebView.addJavascriptInterface(new AndroidtoJs(this),"dianchu");

        mWebView.setWebViewClient(new WebViewClient(){

            // Loads each clicked link in this same WebView and returns true, so links inside the
            // agreement never hand off to an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;//编写自己的处理
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Sends the POST data again without asking when a page that came from a form
            // submission is reloaded.
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                resend.sendToTarget();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient(){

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

    /**
     * Once createCount exceeds one, the base error handling is skipped, so errors are not reported
     * again for a recreated fragment.
     */
    @Override
    public void accessError(ResponseErrBean responseErrBean) {
        if (createCount>1){
            return;
        }
        super.accessError(responseErrBean);
    }

    @Override
    public void accessSuccess(ResponseBean<String> success) {
        super.accessSuccess(success);
        // Flag 2 carries agreement JSON: it is parsed, written to the database under languageCode
        // plus agreementType so the next opening can show it at once, and then displayed. Flag 3
        // only logs, and any other flag is ignored.
        int commandId = success.flag;
        if (commandId==2){
            BaseResponseBean<UserAgreementBean.DataEntity> pb = JSON.parseObject(success.body,UserAgreementBean.class);
            if (pb!=null){
                UserAgreementBean.DataEntity data = pb.getData();
                AgreementBean bean = new AgreementBean();
                bean.setLanguageAndCode(languageCode+agreementType);
                bean.setLanguagerange(data.getNew_language_code());
                bean.setContent(data.getContent());
                bean.setDocType(data.getNew_doc_type());
                // initView sends this stored version back to the model when it finds the cached
                // copy.
                bean.setVersition(data.getNew_version());
                AppDatabase.getInstance().getAgreementDao().insert(bean);
                loadContent(data.getContent());
            }
        }else if (commandId==3){
            Agl.i("vendorSDK>>>: privicy content is new..");
        }
    }

    /**
     * sourceType 2 equals Configuration.ORIENTATION_LANDSCAPE, which gives a fixed title height of
     * 80 and hides the status bar area. In portrait a notched screen adds the system bar height,
     * so a bar of 60 gives 140, and the title shows its status bar area. Any other sourceType
     * leaves the layout unchanged.
     */
    @Override
    public void onConfigChanged() {
        if (sourceType==2) {
            ViewCalculateUtil.setViewGroupLayoutParam(mTitleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            mTitleView.setStatusBarVisible(false);
        } else if (sourceType == Configuration.ORIENTATION_PORTRAIT) {
            int statusBar = UIUtils.getUIUtils().getSystemBarHeight(context);
            boolean isNotch = NotchUtils.hasNotchScreen(getActivity());
            if (isNotch) {
                ViewCalculateUtil.setViewGroupLayoutParam(mTitleView, ViewGroup.LayoutParams.MATCH_PARENT, statusBar+80);
            }  else {
                ViewCalculateUtil.setViewGroupLayoutParam(mTitleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            mTitleView.setStatusBarVisible(isNotch);
        }
    }

    @Override
    public void initView() {
        initWebView();

        languageCode = LocaleUtil.getSavedLocaleTag();
        // The lookup runs on a worker thread through runOnSubThread, and its result is handed to
        // the second lambda.
        DianchuSdkManager.getInstance().runOnSubThread(()-> AppDatabase.getInstance().getAgreementDao().getAgreementByLanguage(languageCode+agreementType),bean -> {
            // With no cached copy, the agreement is requested with an empty version. Otherwise the
            // cached text is shown right away and its version is sent, so it stays on screen until
            // a reply with flag 2 replaces it.
            if (bean==null){
                model.getAgreement(languageCode, agreementType,"");
            }else {
                loadContent(bean.getContent());
                model.getAgreement(languageCode, agreementType,bean.getVersition());
            }
        });
    }

    @Override
    public CancelAccountModel getModelP() {
        return new CancelAccountModel(this);
    }

    @Override
    public void initData() {
        // The back arrow pops to the previous navigation destination; the second SafeClickListener
        // argument is the behavior code tied to this page.
        mTitleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId,"behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });
        btCancellation.setOnClickListener(new SafeClickListener(pageId,"behavior_6071") {
            @Override
            public void onSafeClick(View v) {
                // Going on requires the consent box to be ticked; the verify screen receives
                // jumpToCancelFragType 1 in its arguments.
                if (mCheckBox.isChecked()){
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpToCancelFragType",1);
                    Navigation.findNavController(v).navigate(R.id.action_mainlandCancellation_to_mainlandCancellationVerify,bundle);
                }else {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_frag_cancel_agreement_tips);
                }
            }
        });
        // The whole row around the checkbox toggles it, but only while the checkbox itself is
        // clickable, so disabling the box also disables the row.
        mOptionWrap.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                if (mCheckBox.isClickable()) {
                    mCheckBox.toggle();
                }
            }
        });
    }

    /**
     * Looks up the views and applies scaled sizes through ViewCalculateUtil, then calls
     * onConfigChanged, which needs mTitleView to be assigned already.
     */
    @Override
    public void bindViews() {
        mTitleView = findViewById(R.id.frag_usercenter_title);
        mWebView = findViewById(R.id.frag_cancel_mainland_webview);

        View botView = findViewById(R.id.frag_cancel_mainland_bottom_view);
        btCancellation = findViewById(R.id.frag_cancel_mainland_btn);
        ViewCalculateUtil.setViewLayoutParam(btCancellation, 585, 64, 18, 23, 122, 108);
        ViewCalculateUtil.setTextSize(btCancellation, 30);
        mCheckBox = findViewById(R.id.frag_cancel_mainland_bottom_cb);
        TextView textView = findViewById(R.id.frag_cancel_mainland_bottom_tv);
        mOptionWrap = findViewById(R.id.frag_cancel_mainland_protocol_wrap);
        ViewCalculateUtil.setViewLayoutParam(mOptionWrap, 0, 20, 0, 0);
        ViewCalculateUtil.setViewLayoutParam(mCheckBox, 32);
        ViewCalculateUtil.setTextSize(textView, 24);
        ViewCalculateUtil.setViewGroupLayoutParam(botView, ViewGroup.LayoutParams.MATCH_PARENT, 161);
        onConfigChanged();
    }


    @Override
    public String getPageId() {
        return "page_035";
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_cancel_mainland;
    }

    /**
     * Back first steps through the WebView history, for example after following a link in the
     * agreement; only when there is no history does the fragment handle back.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * The null check, together with clearing the field afterwards, makes a repeated call return
     * early instead of touching a destroyed WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mWebView==null){
            return;
        }
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting on the button's message queue with a 10 ms delay makes the full-screen status
        // bar setup run after onResume has returned.
        btCancellation.postDelayed(()->{StatusBarBuilder.with(MainlandCancellationFrag.this).hideBar(StatusBarFlag.FLAG_HIDE_BAR).fullScreen(true).statusBarDarkFont(false).init();},10);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
