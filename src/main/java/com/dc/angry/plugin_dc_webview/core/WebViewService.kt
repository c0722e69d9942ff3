/*
 * Shows web content as overlay views inside the activity's content FrameLayout and removes them by
 * id. loadData validates the JSON request on the caller's thread, returns the next id at once and
 * posts a Config to mHandler. The handler's main-thread handleMessage then builds, positions and
 * attaches the view in addWebView. close posts its teardown to the same looper, so it runs after
 * an add already queued. viewList, which maps ids to attached views, is shared by these steps and
 * cleared when the activity is destroyed.
 */
package com.dc.angry.plugin_dc_webview.core

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import androidx.collection.SparseArrayCompat
import com.alibaba.fastjson.JSON
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IWebViewService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.proxy.IWebViewListener
import com.dc.angry.plugin_dc_webview.DcWebView
import com.dc.angry.utils.log.Agl

@ServiceProvider(IWebViewService::class)
class WebViewService : IWebViewService, IServiceLifecycle<Any> {

    lateinit var mAndroidService: IAndroidService
    /**
     * Id-to-view map; an entry exists only for views actually attached to the content root.
     */
    private val viewList = SparseArrayCompat<DcWebView>()
    /**
     * Starts at 1 and only grows, so ids stay apart from the negative error codes.
     */
    private var count = 1
    private var paramsErrCode = -1
    private var paramsJsonErrCode = -2

    /**
     * Moves view creation onto the main thread, since loadData may be called from any thread.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val config = msg.obj as Config
            addWebView(config)
        }
    }


    /**
     * If the content root is missing or not a FrameLayout, the view is built but neither attached
     * nor recorded, so its id maps to nothing.
     */
    @Synchronized
    private fun addWebView(config: Config) {

        val activity = mAndroidService.activity

        val webView = DcWebView(mAndroidService.activity, config, config.listener, Action1<Int> { key -> this@WebViewService.close(key) })

        val rootView = activity.findViewById<View>(android.R.id.content)

        if (!(rootView == null || rootView !is FrameLayout)) {
            var layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            if (!config.isFullScreen) {
                layoutParams = FrameLayout.LayoutParams(
                        config.width, config.height)
            }
            // A value of -1 centres the view on that axis, and the other value becomes a margin;
            // e.g. left=-1, top=40 centres horizontally 40 px below the top. Full-screen requests
            // arrive with left and top at 0, so they reach the last branch with zero margins.
            if (config.left == -1 && config.top == -1) { //居中显示
                layoutParams.gravity = Gravity.CENTER
            } else if (config.left == -1) { // 水平居中，置顶
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                layoutParams.topMargin = config.top
            } else if (config.top == -1) { //垂直居中，置左
                layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                layoutParams.leftMargin = config.left
                layoutParams.marginStart = config.left
            } else {
                layoutParams.topMargin = config.top
                layoutParams.leftMargin = config.left
                layoutParams.marginStart = config.left
            }

            webView.layoutParams = layoutParams

            if (config.data.startsWith("https") || config.data.startsWith("http") || config.data.startsWith("file:///")) {
                webView.loadUrl(config.data)
            } else {
                webView.loadDataWithBaseURL(null, config.data, "text/html", "UTF-8", null)
            }

            // Pages reach JsBridge as window.angry, e.g. angry.sendMessage(text).
            webView.addJavascriptInterface(JsBridge(config.listener), "angry")
            webView.id = config.id
            rootView.addView(webView)
            viewList.put(config.id, webView)
        }
    }

    /**
     * The map entry is dropped even when the root or the view is missing; a found view is hidden,
     * cleared and destroyed before it is removed.
     */
    override fun close(key: Int) {
        mHandler.post {
            val webView = viewList.get(key)
            val activity = mAndroidService.activity
            val rootView = activity.findViewById<View>(android.R.id.content)
            if (!(rootView == null || rootView !is FrameLayout)) {
                if (webView != null) {
                    webView.visibility = View.GONE
                    webView.clearHistory()
                    webView.clearCache(true)
                    webView.destroy()
                    rootView.removeView(webView)
                }
            }
            viewList.remove(key)
        }
    }

    /**
     * Returns a new id, or -1 for empty data or an alpha outside 0 to 1. It returns -2 when
     * parsing fails, when a flag is not a Boolean, when alpha is missing, or, when not full
     * screen, when any of left, top, width and height is missing. A returned id only means the
     * view is queued, not that it is shown.
     */
    @Synchronized
    override fun loadData(json: String, listener: IWebViewListener?): Int {
        try {

            Agl.d(json)

            val data: String?
            var alpha: Float?
            var left: Int = 0
            var top: Int = 0
            var width: Int = 0
            var height: Int = 0


            val jsonObject = JSON.parseObject(json)
            var isFullScreen = jsonObject["isFullScreen"]
            isFullScreen = if (isFullScreen == null) false else isFullScreen as Boolean

            var isCloseButton = jsonObject["isCloseButton"]
            isCloseButton = if (isCloseButton == null) false else isCloseButton as Boolean

            // 不是全屏模式需要计算以下参数
            if (!isFullScreen) {

                left = jsonObject.getInteger("left")
                top = jsonObject.getInteger("top")
                width = jsonObject.getInteger("width")
                height = jsonObject.getInteger("height")
            }

            alpha = jsonObject.getFloat("alpha")
            data = jsonObject.getString("data")

            if (TextUtils.isEmpty(data)) {
                return paramsErrCode
            }

            if (alpha!! < 0f || alpha > 1f) {
                return paramsErrCode
            }

            // A non-positive size becomes MATCH_PARENT, so that side fills the parent.
            if (!isFullScreen && width <= 0) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            if (!isFullScreen && height <= 0) {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }


            // Rejected requests return earlier and use no id; because the method holds the lock,
            // the first two accepted calls return 1 and 2.
            val id = this.count
            val message = Message.obtain()

            message.obj = Config(data!!, left, top, width, height, alpha, id, isFullScreen, isCloseButton, listener)
            mHandler.sendMessage(message)

            this.count++
            return id

        } catch (e: Exception) {

            Agl.e("webViewService, JSON parsing failed errMsg: %s", e.message)
            return paramsJsonErrCode
        }

    }

    class Config(
            val data: String,
            val left: Int,
            val top: Int,
            val width: Int,
            val height: Int,
            val alpha: Float,
            val id: Int,
            val isFullScreen: Boolean,
            val isCloseButton: Boolean,
            val listener: IWebViewListener?
    )


    /**
     * WebView invokes this on a background thread; with a null listener a message is only printed.
     */
    class JsBridge(private val listener: IWebViewListener?) {

        @JavascriptInterface
        fun sendMessage(msg: String) {
            println("hello $msg")
            listener?.onJsMessage(msg)
        }
    }

    /**
     * Drops the map on activity destroy without destroying the views; count is kept, so later ids
     * stay unique.
     */
    override fun onServiceStart() {
        mAndroidService.lifeCycle.onDestroy.subscribe { viewList.clear() }
    }

    override fun onServiceLoad(t: Any?) {

    }

    override fun onServiceUnload() {

    }
}
