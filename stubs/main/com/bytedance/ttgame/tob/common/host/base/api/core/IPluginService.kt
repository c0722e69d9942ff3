package com.bytedance.ttgame.tob.common.host.base.api.core

import android.content.Context
import android.content.Intent

/**
 * Stand-in for GBSDK's plugin service contract (not served by any registry): how the host starts
 * activities and loads classes, from itself or from its plugin packages.
 */
interface IPluginService {
    fun isPluginSdk(): Boolean

    fun startActivity(context: Context, intent: Intent, pkgName: String)

    fun getPluginsPackage(): List<String>

    fun isLoadedPlugin(pkgName: String): Boolean

    fun loadClass(className: String): Class<*>?

    fun loadClass(className: String, packageName: String): Class<*>?
}
