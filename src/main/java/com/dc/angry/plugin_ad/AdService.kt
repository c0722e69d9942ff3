/*
 * Provides the ad service. Ads are grouped by name, and each group gets an AdInnerService that
 * loads, preloads and shows them, while showGroup adds an optional timeout watchdog. Configuration
 * arrives in onServiceLoad and is split into groups in onServiceStart, so load must precede start.
 * While a show is tracked, the main-thread handler ticks once a second; backgrounding the app
 * pauses the ticks, and the app-status listener resumes them on return to the foreground. When the
 * count passes the limit, the show either fails at once or a tips dialog ends it, and all show
 * state is then reset through initShowParams.
 */
package com.dc.angry.plugin_ad

import android.app.Activity
import android.content.ComponentCallbacks2
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.abstraction.ui.TipsDialog
import com.dc.angry.api.R
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.api.service.external.IAdService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.AppUtils
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

@ServiceProvider(IAdService::class)
class AdService : IAdService, IServiceLifecycle<AdService.Config> {
    lateinit var mAndroidService: IAndroidService
    /**
     * Maps each upper-cased group name to that group's elements; filled once in onServiceStart.
     */
    private val groupMap = mutableMapOf<String, List<IAdService.AdElement>>()
    /**
     * Keyed by the element list itself, compared with List equality. Every group name missing from
     * groupMap maps to the same empty list, so all such names share one AdInnerService, built with
     * the first such name requested.
     */
    private val serviceMap = mutableMapOf<List<IAdService.AdElement>, AdInnerService>()
    private lateinit var config: Config
    private var isShowTimeoutTips: Boolean = false
    /**
     * Returned by the group's show call; invoking it with false is how the timeout paths report
     * failure.
     */
    private var showResultCallback: Action1<Boolean>? = null
    internal var foregroundWeakActivity: WeakReference<Activity>? = null
    private var adInnerService: AdInnerService? = null

    internal var isBackground: Boolean = false
    /**
     * Seconds counted by mHandler for the current show; reset whenever a show starts or ends.
     */
    private var mShowCount: Int = 0
    companion object {
        const val MSG_WHAT = 0x11
    }
    /**
     * Set true only when timeout tips are enabled at show time, so the busy check in showGroup can
     * refuse a show only in that mode.
     */
    internal val mIsShowing = AtomicBoolean(false)
    /**
     * Tick limit in seconds; it stays 120 unless showAdTimeoutTipEnable sets a value above 30.
     */
    private var showTimeout: Int = 120

    internal val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Agl.i("AdService mShowCount:%d", mShowCount)
            // Each message counts one second and reposts itself after 1000 ms. With showTimeout
            // 120, the first message (count 1) arrives at once, and the 121st, about 120 s later,
            // takes this branch.
            if (++mShowCount > showTimeout) {
                mShowCount = 0
                this.removeMessages(MSG_WHAT)
                // Past the limit, the show fails outright in three cases: no foreground activity
                // was recorded, that activity is destroyed or finishing, or it is the activity
                // IAndroidService reports. Only another live activity gets the tips dialog, whose
                // button ends the show.
                if (mIsShowing.get() && showResultCallback != null) {
                    if (foregroundWeakActivity == null) {
                        showResultCallback?.call(false)
                        initShowParams()
                        return
                    }

                    val activity = foregroundWeakActivity!!.get()
                    if (activity == null
                        || activity.isDestroyed
                        || activity.isFinishing
                    ) {
                        showResultCallback?.call(false)
                        initShowParams()
                        return
                    }

                    if (mAndroidService.activity == activity) {
                        showResultCallback?.call(false)
                        initShowParams()
                        return
                    }

                    showDialog(R.string.dc_ad_show_timeout_tips, activity)
                }
            } else {
                this.sendEmptyMessageDelayed(MSG_WHAT, 1000)
            }
        }
    }

    private fun getInstance(group: String): AdInnerService {
        // Lookup is case-insensitive on the group name; an unknown group yields an empty element
        // list.
        val groupList = groupMap[group.uppercase()] ?: listOf()
        if (serviceMap.containsKey(groupList)) {
            return serviceMap[groupList]!!
        }
        return AdInnerService(group, groupList).let {
            serviceMap[groupList] = it
            it
        }
    }

    private fun initShowParams() {
        mIsShowing.set(false)
        foregroundWeakActivity = null
        showResultCallback = null
        adInnerService = null
    }

    private fun showDialog(res: Int, activity: Activity) {
        TipsDialog.Builder(activity)
            .setDialogModel(3)
            .setContentRes(res)
            .showSingleButton(true)
            .setSingleButton(R.string.dc_ad_close) { dialog, _, _ ->
                dialog.dismiss()
                // The close button finishes the activity and notifies the inner service before
                // reporting false. Only then does it clear state, because initShowParams nulls
                // adInnerService and showResultCallback.
                activity.finish()
                adInnerService?.onShowTimeout()
                showResultCallback?.call(false)
                initShowParams()
            }
            .create()
            .show()
    }

    /**
     * [load] 加载不同聚合平台的广告、异步加载、允许重复调用
     *
     * @param config 配置
     */
    override fun load(config: IAdService.AdConfig) {
        Tasker.empty<Unit>()
            .taskMap {
                // Matching is case-insensitive: "Adult" gives true, "Minor" gives false, anything
                // else gives null. Consent maps "Personalized" and "NonPersonalized" the same way.
                val isAdult = if (config.age.equals("Adult", true))
                    true
                else
                    if (config.age.equals("Minor", true))
                        false
                    else
                        null

                val isPersonalized = if (config.consent.equals("Personalized", true))
                    true
                else
                    if (config.consent.equals("NonPersonalized", true))
                        false
                    else
                        null

                AdPrivacy.initPrivacy(isAdult, isPersonalized)
            }
            .map {
                // A null privacy flag becomes false here. For example, age "adult" with an
                // unrecognised consent loads with adult true and personalized false. A missing
                // group means "NoGroup".
                getInstance(config.group ?: "NoGroup").load(
                    config.maxShowCount,
                    it.isAdult == true,
                    it.isPersonalized == true
                )
            }
            .await({}, {
                // Failures are only printed; load returns nothing through which to report them to
                // the caller.
                it.printStackTrace()
            })
    }

    override fun onServiceStart() {
        // Each AdGroup gets its own elements plus every element in "SharedGroup", so shared
        // elements appear in every group's list.
        IAdService.AdGroup.values().forEach { group ->
            groupMap[group.name.uppercase()] = config.elements
                .filter {
                    it.group.equals(group.name, true)
                            || it.group.equals("SharedGroup", true)
                }
        }

        mAndroidService.lifeCycle.onTrimMemory.subscribe {
            // Hiding the UI stops the countdown without resetting mShowCount, so time spent in the
            // background is not counted.
            if (it == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                Agl.i("AdService TRIM_MEMORY_UI_HIDDEN isBackground true")
                isBackground = true
                mHandler.removeMessages(MSG_WHAT)
            }
        }

        mAndroidService.lifeCycle.onApplicationCreate.subscribe {
            // The status listener is registered only once the application-create event fires.
            AppUtils.registerAppStatusChangedListener(
                this,
                AppStatusListener(this@AdService)
            )
        }
    }

    class AppStatusListener(private val service: AdService) :
        Utils.OnAppStatusChangedListener {
        override fun onBackground(activity: Activity) {
            Agl.i(
                "AdService registerAppStatusChangedListener onBackground activity:%s",
                activity.javaClass.name
            )
            //后台
        }

        override fun onForeground(activity: Activity) {
            Agl.i(
                "AdService registerAppStatusChangedListener onForeground activity:%s",
                activity.javaClass.name
            )
            // 前台
            if (service.isBackground) {
                // 这里是从后台切换到前台
                Agl.i("AdService isBackground false sendEmptyMessage")
                // Ticking resumes only if a tracked show is still running, and the returning
                // activity becomes the one the timeout checks.
                if (service.mIsShowing.get()) {
                    service.foregroundWeakActivity = WeakReference(activity)
                    service.mHandler.sendEmptyMessage(MSG_WHAT)
                }
            }
            service.isBackground = false
        }

        override fun onStart(activity: Activity) {
            Agl.i(
                "AdService registerAppStatusChangedListener onStart activity:%s",
                activity.javaClass.name
            )
            // Each activity started during a show replaces the recorded one, so the timeout
            // inspects the most recently started activity.
            if (service.mIsShowing.get()) {
                service.foregroundWeakActivity = WeakReference(activity)
            }
        }
    }

    override fun preloadGroup(count: Int, isPersonalized: Boolean, group: String) {
        getInstance(group).startPreload(count, isPersonalized)
    }

    override fun registerConsentListener(listener: Action2<Action0, Boolean>): Action0 {
        // The consent callback's re-select function is wrapped in an Action0 before it reaches the
        // caller's listener.
        return AdPrivacy.addConsentListener { reSelectConsent, isPersonalized ->
            listener.call(
                {
                    reSelectConsent()
                },
                isPersonalized
            )
        }
    }

    override fun registerListenerGroup(
        listener: Action1<Map<String, Int>>,
        group: String,
    ): Action0 {
        return getInstance(group).registerStatusListener(listener)
    }

    override fun registerStatusListener(listener: Action1<Map<String, Int>>): Action0 {
        // Ungrouped calls use the "NoGroup" group, as do show and startPreload.
        return registerListenerGroup(listener, "NoGroup")
    }

    override fun setEvent(name: String, data: Map<String, Any?>) {
        // Only inner services already created by getInstance receive the event.
        serviceMap.forEach {
            it.value.dispatchEvent(name, data)
        }
    }

    override fun show(): ITask<String> {
        return showGroup("NoGroup")
    }

    override fun showAdTimeoutTipEnable(timeout: Int) {
        // Values of 30 or below switch tips off and restore the 120 limit. For example, 45 enables
        // tips with a 45 s limit, while 30 disables them.
        if (timeout > 30) {
            showTimeout = timeout
            isShowTimeoutTips = true
        } else {
            showTimeout = 120
            isShowTimeoutTips = false
        }
    }

    override fun showGroup(group: String): ITask<String> {
        Agl.i("AdService showGroup call method")
        // A new show is refused with code 899001 while a tracked show is running.
        if (mIsShowing.get()) return Tasker.error(
            IAdManagerService.AdExFactory.AD_PLAYBACK_FAILED.create(
                null, 899001, "正在播放其他广告 稍后再试"
            )
        )
        return Tasker.empty<String>()
            .hookMap { _, await ->
                Agl.i("AdService showGroup success group: %s", group)

                if (isShowTimeoutTips) {
                    mIsShowing.set(true)
                    mHandler.sendEmptyMessage(MSG_WHAT)
                }
                mShowCount = 0

                // The inner service and its result callback are stored so the handler and the
                // dialog can end this show.
                getInstance(group)
                    .apply { adInnerService = this }
                    .show(await).also { showResultCallback = it }
            }
            .map {
                Agl.i("AdService showGroup success group: %s", group)
                // Cleanup runs only if the show is still tracked, so a show already ended by the
                // timeout is not reset twice.
                if (mIsShowing.getAndSet(false)) {
                    initShowParams()
                    mHandler.removeMessages(MSG_WHAT)
                    mShowCount = 0
                }
                it
            }
            .doOnError {
                Agl.i("AdService showGroup error group: %s errMsg: %s",
                    group ,it.message)
                // Errors clear all show state and stop the countdown unconditionally, then the
                // error is passed on.
                mIsShowing.set(false)
                initShowParams()
                mHandler.removeMessages(MSG_WHAT)
                mShowCount = 0
                Tasker.error(it)
            }
            .toTask()
    }

    override fun startPreload(count: Int, isPersonalized: Boolean) {
        preloadGroup(count, isPersonalized, "NoGroup")
    }

    class Config @JSONCreator constructor(
        //placement
        @JSONField(name = "placement")
        val elements: List<AdData>,
    )

    /**
     * A missing group, type or jump_url defaults to "NoGroup", "REWARD" or an empty string
     * respectively.
     */
    class AdData @JSONCreator constructor(
        @JSONField(name = "group")
        group: String?,
        @JSONField(name = "platform")
        platform: String,
        @JSONField(name = "type")
        type: String?,
        @JSONField(name = "placement")
        placementId: String,
        //jump_url
        @JSONField(name = "jump_url")
        jump_url: String?,
    ) :
        IAdService.AdElement(
            group ?: "NoGroup",
            platform,
            type ?: "REWARD",
            placementId,
            jump_url ?: ""
        )

    override fun onServiceLoad(config: Config) {
        /**
         * Must run before onServiceStart, which reads config.
         */
        this@AdService.config = config
    }

    override fun initialize() {

    }

    override fun onServiceUnload() {

    }

}
