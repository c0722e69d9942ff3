/*
 * Builds analytics payloads and hands them to AKLogger.doMonitor. App-open reports run an
 * asynchronous open-info task, bump a stored open counter, convert the result, and log failures
 * instead of throwing. Generic reports wrap the tag and data with the package app key.
 * Initializers run in declaration order, so packageService is resolved before customInfoFactory is
 * built.
 */
package com.dc.angry.plugin_m_dc_refactor.core

import android.util.Log
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_m_dc_refactor.utils.ClientOpenHelper
import com.dc.angry.plugin_m_dc_refactor.utils.ClientOpenInfoBuilder
import com.dc.angry.plugin_m_dc_refactor.utils.CustomInfoBuilder
import com.dc.angry.utils.common.SPUtils

class MonitorHelper {
  private var _packageService: IPackageService? = null

  private val openInfoConverter = ClientOpenHelper()

  /**
   * The lookup is cached only once it succeeds; a null result is looked up again on the next
   * access.
   */
  val packageService: IPackageService?
    get() {
      if (_packageService == null) {
        _packageService = ServiceFinderProxy.findService(IPackageService::class.java)
      }
      return _packageService
    }

  // 按 appKey 构建自定义上报信息
  private val customInfoFactory = CustomInfoBuilder(packageService!!.appKey)::buildCustomInfo

  // 构建打开信息的异步任务
  private val clientOpenInfoFactory = ClientOpenInfoBuilder(openInfoConverter)::buildClientOpenInfoTask


  /**
   * 指标1: 上报app打开信息
   */
  fun monitorOfAppOpen() {
    Tasker.from(clientOpenInfoFactory()).map {
      // If open_times is absent it defaults to 1, so the first run stores 2. It is bumped before
      // conversion, so a failed convert still counts.
      SPUtils.getInstance().getInt("open_times", 1).let {
        SPUtils.getInstance().put("open_times", it + 1)
      }
      openInfoConverter.convert(it!!)
    }.await({
      AKLogger.doMonitor(it)
    }, {
      // Errors are logged with their stack trace and not rethrown.
      AKLogger.info("BigDataMonitorHelper monitorOfAppOpen: ${Log.getStackTraceString(it)}")
    })
  }


  /**
   * 上报使用
   */
  fun monitor(msgTag: String, data: Map<String, Any?>) {
    // Runs synchronously on the caller's thread, unlike monitorOfAppOpen.
    AKLogger.doMonitor(customInfoFactory(msgTag, data))
  }
}
