/*
 * Singleton front end that boots the service system and then forwards Android lifecycle calls.
 * Startup reads a JSON config from the assets and builds a generated manager for each known module
 * by class name. It then drives a new ServiceDispatcher through register, inject, load and start
 * in that order before it dispatches onApplicationCreate. The forwarding methods other than
 * onBackPressed look up the android service again on every call and do nothing when that lookup
 * gives null.
 */
package com.dc.angry.facade

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.dc.angry.abstraction.ThirdParamsCallHelp
import com.dc.angry.api.interfaces.IAndroidLifeCycleDispatcher
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.apt.api.IGenManager
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.arch.tuple.Tuple3
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl

/**
 * The SDK's front: the application starts it, and the game activity hands it each lifecycle event.
 * Starting loads the GenManager of every module in the build, sets up the service dispatcher, reads
 * the config, and creates, injects, loads and starts the services.
 */
class SDK private constructor() {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads share one instance.
         */
        val instance: SDK by lazy { SDK() }

        /** The modules whose GenManager$ classes the build may hold; absent ones are skipped. */
        val MODULES = arrayOf(
            "api", "inner", "gateway", "plugin_extra_pad", "plugin_dc_oaid", "plugin_dc_protocol",
            "plugin_extra_log", "plugin_m_dc_refactor", "plugin_lp_dianchu", "plugin_l_qq",
            "plugin_lp_wechat", "plugin_p_alipay", "plugin_lsr_taptap_v4", "plugin_ad",
            "plugin_ad_tradplus", "plugin_m_douyin", "plugin_m_solarengine", "push_local",
            "plugin_dc_webview", "plugin_midid_oaid"
        )
    }

    /**
     * Non-null only after a start has run all four dispatcher steps; onApplicationCreate checks it
     * to skip a repeated start.
     */
    var dispatcher: ServiceDispatcher? = null
        private set
    var config: ConfigManager? = null
        private set

    /**
     * Looked up on each read rather than cached, so it follows whatever dispatcher
     * ServiceFinderProxy holds at that moment.
     */
    private val androidService: IAndroidService?
        get() = ServiceFinderProxy.findService(IAndroidService::class.java)

    private val lifeCycle: IAndroidLifeCycleDispatcher?
        get() = androidService?.lifeCycleDispatcher

    /** Starts the SDK once per application; a new application (a new process) starts it afresh. */
    @Synchronized
    fun onApplicationCreate(application: Application) {
        // The early return needs both a dispatcher and the very same Application object. A
        // different Application instance makes the old services unload and start again from
        // scratch.
        if (dispatcher != null && Utils.getApp() === application) return
        dispatcher?.unload()
        Utils.init(application)
        // A missing or unreadable asset becomes null, which ConfigManager turns into an empty
        // object. With fastjson's defaults, debug then reads false and launcher_model reads 0.
        val text = try {
            application.assets.open(ConfigManager.FILE).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
        val cfg = ConfigManager(text)
        config = cfg
        Agl.toggleDebugMode(cfg.root.getBooleanValue("debug"))
        ThirdParamsCallHelp.instance.launcherModel = cfg.root.getIntValue("launcher_model")

        // The class name is the module appended to GenManager$, so "api" gives
        // com.dc.angry.gen.GenManager$api. Only ClassNotFoundException is skipped. A class that
        // exists but fails to construct, or that is not an IGenManager, aborts the start.
        val managers = MODULES.mapNotNull { module ->
            try {
                Class.forName("com.dc.angry.gen.GenManager$$module").getDeclaredConstructor().newInstance() as IGenManager
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        val services = ServiceDispatcher()
        // The dispatcher is installed in ServiceFinderProxy before any service is created, so
        // every step below runs with it in place.
        ServiceFinderProxy.setupServiceDispatcher(services)
        // Order matters: injection needs every service registered, and every service is loaded
        // with the config before any is started.
        services.register(managers)
        services.inject()
        services.load(cfg)
        services.start()
        dispatcher = services
        Agl.d("SDK started with %s modules: %s", managers.size, managers.map { it.javaClass.simpleName })
        // Dispatched only after the services have started, through the lifecycle dispatcher that
        // the new services provide.
        lifeCycle?.onApplicationCreate?.dispatch()
    }

    fun onTrimMemory(level: Int) {
        lifeCycle?.onTrimMemory?.dispatch(level)
    }

    fun onApplicationConfigurationChanged(newConfig: Configuration) {
        lifeCycle?.onApplicationConfigurationChanged?.dispatch(newConfig)
    }

    fun onCreate(activity: Activity, bundle: Bundle?) {
        // The activity is handed to the android service before the onCreate event goes out to
        // listeners.
        androidService?.initActivity(activity)
        lifeCycle?.onCreate?.dispatch(bundle)
    }

    fun onNewIntent(intent: Intent?) {
        lifeCycle?.onNewIntent?.dispatch(intent)
    }

    fun onStart() {
        lifeCycle?.onStart?.dispatch()
    }

    fun onResume() {
        lifeCycle?.onResume?.dispatch()
    }

    fun onPause() {
        lifeCycle?.onPause?.dispatch()
    }

    fun onStop() {
        lifeCycle?.onStop?.dispatch()
    }

    fun onRestart() {
        lifeCycle?.onRestart?.dispatch()
    }

    fun onDestroy() {
        lifeCycle?.onDestroy?.dispatch()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Several arguments travel as one Tuple3 because each dispatch call here takes a single
        // value.
        lifeCycle?.onActivityResult?.dispatch(Tuple3(requestCode, resultCode, data))
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        lifeCycle?.onConfigurationChanged?.dispatch(newConfig)
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        lifeCycle?.onWindowFocusChanged?.dispatch(hasFocus)
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?) {
        lifeCycle?.onKeyUp?.dispatch(Tuple2(keyCode, event))
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?) {
        lifeCycle?.onKeyDown?.dispatch(Tuple2(keyCode, event))
    }

    /** True when the SDK takes over the exit (the config's intercept_exit): it runs the exit flow. */
    fun onBackPressed(): Boolean {
        val device = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
        if (device == null || !device.careAboutExit()) return false
        // True is returned even when no IDeviceService is found and exit never runs, so the caller
        // still skips its own back handling.
        ServiceFinderProxy.findService(IDeviceService::class.java)?.exit()
        return true
    }

    fun onSaveInstanceState(bundle: Bundle?) {
        lifeCycle?.onSaveInstanceState?.dispatch(bundle)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        lifeCycle?.onRequestPermissionsResult?.dispatch(Tuple3(requestCode, permissions, grantResults))
    }
}
