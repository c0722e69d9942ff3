package com.dc.angry.base.proxy;

/**
 * Told what happens in an SDK web view.
 */
public interface IWebViewListener {
    /** The page finished loading; statusCode is the HTTP status, or negative for a load error. */
    void loadFinish(int statusCode);

    /** A link in the page was clicked; the view itself does not follow it. */
    void onClickLink(String url);

    /** The page sent msg through the JavaScript bridge. */
    void onJsMessage(String msg);
}
