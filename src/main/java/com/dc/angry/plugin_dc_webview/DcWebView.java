/*
 * A WebView that loads pages with JavaScript, DOM storage and zoom on, tracks whether the latest
 * http or https load succeeded, and reports that result to an IWebViewListener when the page
 * finishes. loadUrl records the target as lastUrl and resets statusCode to 200. The client's error
 * callbacks lower statusCode only when the view's URL still matches lastUrl, and onPageFinished
 * passes the final code to listener.loadFinish. Clicked links are never loaded in place but
 * forwarded to listener.onClickLink. A close button sits over the top-right corner, is shown only
 * when config asks for it, and passes the config id to closeCallback when tapped.
 */
package com.dc.angry.plugin_dc_webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.proxy.IWebViewListener;
import com.dc.angry.plugin_dc_webview.core.WebViewService;
import com.dc.angry.utils.log.Agl;

public class DcWebView extends WebView {
    public IWebViewListener listener;
    public String lastUrl;
    public Context context;
    /**
     * Side length in pixels of the square close button; it also sets the button's distance from
     * the right edge.
     */
    public final int buttonSize = 100;
    public ImageView closeButton;
    public WebViewService.Config config;
    /**
     * Gets config.getId() when the close button is tapped. The AttributeSet constructors leave it
     * null, and they also leave config null, so the button stays hidden there.
     */
    public Action1<Integer> closeCallback = null;
    // Load result reported to the listener: 200 on success, -400 on page/HTTP errors, -401 on SSL errors
    private int statusCode = 200;

    public DcWebView(Context context, WebViewService.Config config, IWebViewListener listener, Action1<Integer> closeCallback) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.config = config;
        this.closeCallback = closeCallback;
        // Runs last so that config, listener and closeCallback are already assigned, because the
        // background colour and the posted close-button layout read them.
        initSettings();
    }

    public final void initSettings() {
        WebSettings webSettings = getSettings();
        requestFocusFromTouch();
        setHorizontalFadingEdgeEnabled(true);
        setVerticalFadingEdgeEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (this.config != null) {
            // The config alpha is scaled to 0-255 and truncated: 0.5 gives (int) 127.5 = 127. The
            // colour itself is always white; only its transparency varies.
            setBackgroundColor(Color.argb((int) (255f * this.config.getAlpha()), 255, 255, 255));
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Remote debugging of page content is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Resends the form data on reload without asking, instead of dropping the
                // resubmission.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Reports only when the finished URL matches lastUrl; pages that finish under
                // other URLs report nothing.
                if (isCurrentUrl(url) && listener != null) {
                    listener.loadFinish(statusCode);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Both error callbacks can fire for any failing request while the view's URL is
                // still lastUrl. So one failed image or script also marks the load -400.
                if (isCurrentUrl(view.getUrl())) {
                    statusCode = -400;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (isCurrentUrl(view.getUrl())) {
                    statusCode = -400;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                String recUrl = view.getUrl();
                // Unlike isCurrentUrl, this needs a non-empty lastUrl and an exact match. A
                // trailing-slash variant therefore does not set -401.
                if (!TextUtils.isEmpty(recUrl) && recUrl.equals(lastUrl)) {
                    statusCode = -401;
                }
            }

            // Links are handed to the listener instead of being loaded in place
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Agl.d("dc_webview: %s", url);

                // The field is copied to a local so the null check and the call use the same
                // reference.
                IWebViewListener listenerHolder = listener;
                if (listenerHolder != null) {
                    listenerHolder.onClickLink(url);
                }

                // Returning true stops the WebView from navigating, so the listener decides what
                // happens to every link.
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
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

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.dc_icon_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        // closeCallback and config are read at tap time. The button only becomes visible when
        // config is non-null, so a hidden button never reaches a null config.
        closeButton.setOnClickListener(view -> {
            closeCallback.call(config.getId());
            closeButton.setVisibility(View.GONE);
        });
        closeButton.setVisibility(View.GONE);
        closeButton.setLayoutParams(layoutParams);
        addView(closeButton);
        // Posted so it runs after layout, when getWidth() is known. For example, a width of 1080
        // puts the button at x = 1080 - 116 = 964, 50 px from the top.
        post(() -> {
            if (closeButton != null) {
                closeButton.setX(getWidth() - buttonSize * 1.16f);
                closeButton.setY(50f);
                closeButton.setVisibility(config != null && config.isCloseButton() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Only URLs starting with "http" begin a new tracked page. Other schemes such as
        // javascript: keep the previous lastUrl and statusCode. A null url throws here.
        if (url.startsWith("http")) {
            lastUrl = url;
            statusCode = 200;
        }
        super.loadUrl(url);
    }

    public DcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    public DcWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSettings();
    }

    /**
     * Tells whether url is the page last loaded through loadUrl, allowing one added trailing
     * slash: for lastUrl L, both L and L + "/" match. An empty url never matches. An empty lastUrl
     * matches any non-empty url, so before the first http load every error and finish counts.
     */
    public final boolean isCurrentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (TextUtils.isEmpty(lastUrl)) {
            return true;
        }

        if (url.equals(lastUrl) || url.equals(lastUrl + "/")) {
            return true;
        } else {
            return false;
        }
    }
}
