/*
 * Tests IWebViewService over a running AngryActivity. loadData takes a JSON config with
 * isFullScreen, isCloseButton, alpha and the HTML in data. It returns the id of a DcWebView added
 * to the activity's content view, or a negative code. Messages the page sends through its "angry"
 * JavaScript interface go to the IWebViewListener passed with that load. The close button removes
 * the view, and the main looper is idled after loading and after closing so the view changes take
 * effect.
 */
package com.dc.angry.plugin_dc_webview;

import android.app.Activity;
import android.view.ViewGroup;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IWebViewService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.proxy.IWebViewListener;
import com.dc.angry.plugin_dc_webview.core.WebViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The overlay WebView over the running game, found the way the game finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewServiceTest {

    private Activity game;
    private IWebViewService web;
    /**
     * Filled only through onJsMessage of listener; assertions compare it as an ordered list.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Built once per test instance, so every load in a test that passes listener shares this list.
     */
    private final IWebViewListener listener = collecting(messages);

    /** A listener that keeps the page's messages in into. */
    private static IWebViewListener collecting(List<String> into) {
        // Only onJsMessage records anything; the load-finished and link-click callbacks are left
        // empty.
        return new IWebViewListener() {
            @Override
            public void loadFinish(int statusCode) {
            }

            @Override
            public void onClickLink(String url) {
            }

            @Override
            public void onJsMessage(String msg) {
                into.add(msg);
            }
        };
    }

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AngryActivity.class).setup().get();
        // Found after the game activity is set up, the same way the game looks up the service.
        web = ServiceFinderProxy.findService(IWebViewService.class);
    }

    @Test
    public void showsThePageBridgesJsAndClosesWithItsButton() {
        String page = "<html><body><button onclick=\"angry.sendMessage('hi')\">go</button></body></html>";
        // The page's quotes are escaped so the HTML fits inside the JSON string value of data.
        int id = web.loadData("{\"isFullScreen\":true,\"isCloseButton\":true,\"alpha\":1,\"data\":\"" + page.replace("\"", "\\\"") + "\"}", listener);
        // The view is added on the main looper, so the looper must go idle before the view can be
        // found by its id.
        shadowOf(getMainLooper()).idle();

        ViewGroup content = game.findViewById(android.R.id.content);
        DcWebView view = content.findViewById(id);
        // The view's parent is the content view itself, not a wrapper inside it.
        assertSame(content, view.getParent());
        assertEquals(page, shadowOf(view).getLastLoadDataWithBaseURL().data);

        // What the page's button does: the script calls the "angry" object the service registered.
        ((WebViewService.JsBridge) shadowOf(view).getJavascriptInterface("angry")).sendMessage("hi");
        // The message reached the listener passed to this loadData call.
        assertEquals(List.of("hi"), messages);

        view.closeButton.performClick();
        // Removal also goes through the main looper, so it idles before checking that the id is
        // gone.
        shadowOf(getMainLooper()).idle();
        assertNull(content.findViewById(id));
    }

    @Test
    public void eachViewKeepsTheListenerItWasLoadedWith() {
        List<String> second = new ArrayList<>();
        IWebViewListener other = collecting(second);
        int first = web.loadData("{\"isFullScreen\":true,\"alpha\":1,\"data\":\"<p>one</p>\"}", listener);
        int next = web.loadData("{\"isFullScreen\":true,\"alpha\":1,\"data\":\"<p>two</p>\"}", other);
        shadowOf(getMainLooper()).idle();

        ViewGroup content = game.findViewById(android.R.id.content);
        ((WebViewService.JsBridge) shadowOf(content.<DcWebView>findViewById(first)).getJavascriptInterface("angry")).sendMessage("one");
        ((WebViewService.JsBridge) shadowOf(content.<DcWebView>findViewById(next)).getJavascriptInterface("angry")).sendMessage("two");
        // Each bridge sends only to its own view's listener: "one" reached the first list and
        // "two" only the second.
        assertEquals(List.of("one"), messages);
        assertEquals(List.of("two"), second);
    }

    @Test
    public void badConfigGivesMinusOneUnreadableJsonMinusTwo() {
        // alpha 2 is out of range and gives -1, as does an empty data string.
        assertEquals(-1, web.loadData("{\"isFullScreen\":true,\"alpha\":2,\"data\":\"<p>x</p>\"}", listener));
        assertEquals(-1, web.loadData("{\"isFullScreen\":true,\"alpha\":1,\"data\":\"\"}", listener));
        // Text that is not JSON gives -2.
        assertEquals(-2, web.loadData("not json", listener));
        // JSON without isFullScreen and alpha also gives -2, not -1.
        assertEquals(-2, web.loadData("{\"left\":0,\"data\":\"<p>x</p>\"}", listener));
    }
}
