/*
 * Routes activity launches and class lookups either through the Zeus plugin framework or through
 * the host app, depending on whether CommonCoreData reports a plugin SDK build. Class loading
 * tries the host loader first, then each package from PluginPackageProvider in turn. When Zeus is
 * initialised, each package's lookup uses that plugin's own class loader. Every lookup failure
 * becomes null rather than an exception.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin

import android.content.Context
import android.content.Intent
import android.util.Log

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.volcengine.zeus.ComponentManager
import com.volcengine.zeus.Zeus
import com.volcengine.zeus.plugin.Plugin

import gbsdk.common.host.PluginPackageProvider

class PluginService : IPluginService {

    override fun isPluginSdk() = CommonCoreData.getInstance().isPluginSdk()

    override fun startActivity(context: Context, intent: Intent, pkgName: String) {
        // Only plugin SDK builds go through ComponentManager with the package name; otherwise the
        // intent is started directly on the context.
        if (isPluginSdk())
            ComponentManager.startActivity(context, intent, pkgName)
        else
            context.startActivity(intent)
    }

    override fun getPluginsPackage() = PluginPackageProvider.instance.getPluginPackages()

    override fun isLoadedPlugin(pkgName: String): Boolean {
        // Before Zeus is initialised no plugin counts as loaded, so getPlugin is not reached.
        if (!Zeus.hasInit()) return false
        return Zeus.getPlugin(pkgName) != null
    }

    override fun loadClass(className: String): Class<*>? {
        loadClass(null, className)?.let { return it }
        // 第一次优先从本地加载，加载不到再从插件包里面去加载
        Log.e(TAG, "Failed to load class[$className] from host loader")

        for (packageName in getPluginsPackage()) {
            loadClass(className, packageName)?.let { return it }
        }
        Log.e(TAG, "Failed to load class[$className] from all plugin loader")
        return null
    }

    override fun loadClass(className: String, packageName: String): Class<*>? {
        // If no plugin exists for the package, the class loader is null and the lookup falls back
        // to Class.forName, the same as the host path.
        return if (isPluginSdk() && Zeus.hasInit()) {
            val plugin: Plugin? = Zeus.getPlugin(packageName)
            loadClass(plugin?.mClassLoader, className)
        } else {
            loadClass(null, className)
        }
    }

    private fun loadClass(loader: ClassLoader?, name: String): Class<*>? {
        // Any throwable, such as ClassNotFoundException, is caught here and turned into null,
        // which lets the public overloads move on to the next loader.
        return kotlin.runCatching {
            return when (loader) {
                null -> Class.forName(name)
                else -> loader.loadClass(name)
            }
        }.getOrNull()
    }

    companion object {
        private const val TAG = "PluginService"
    }
}
