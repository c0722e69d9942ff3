/*
 * Reports analytics events through a MonitorHelper. When the service starts, it waits for the
 * application-create event and then does two things. It listens for protocol agreement and reports
 * app-open a short delay after each agreement. In the main process, if no device id exists yet, it
 * also reports a before_protocol event carrying a UUID. doMonitor forwards outside calls to the
 * same helper, and androidService and deviceService must be assigned before onServiceStart runs.
 */
package com.dc.angry.plugin_m_dc_refactor.core

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONCreator
import com.dc.angry.abstraction.impl.log.operator.LaunchEventDelegate
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IAppsFlyer
import com.dc.angry.api.service.external.IBigDataMonitorService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl

@ServiceProvider(IBigDataMonitorService::class)
class BigDataMonitorService : IBigDataMonitorService, IServiceLifecycle<BigDataMonitorService.Config> {

  /**
   * Building MonitorHelper reads packageService!!.appKey, so it throws if the package service is
   * missing; lazy delays that until the first report.
   */
  private val monitorHelper by lazy { MonitorHelper() }
  lateinit var androidService: IAndroidService
  lateinit var deviceService: IDeviceService
  lateinit var appsFlyer: IAppsFlyer


  override fun onServiceLoad(config: Config) {
  }

  override fun onServiceStart() {
    // 开始监听协议状态
    androidService.lifeCycle.onApplicationCreate.subscribe {
      // The helper is created on first use, here or in an earlier doMonitor, and creating it
      // needs IPackageService to resolve.
      val helper = monitorHelper
      // This listener is registered only once application-create fires, because it is nested
      // inside that callback; each agreement emission posts one app-open report.
      androidService.lifeCycle.onAgreeProtocol.subscribe { isMock ->
        UIHandler.postDelay({
          Agl.i("Sensitive information BigDataMonitorService onAgreeProtocol()  mock = %s", isMock)
          helper.monitorOfAppOpen()
        }, 30L)
      }
      // 协议前上报uuid
      if (LaunchEventDelegate.isMainProcess(androidService.application)
          && TextUtils.isEmpty(deviceService.dcDeviceId)) {
        val map = HashMap<String, Any>()
        map["event_name"] = "before_protocol"
        val eventPayload = JSONObject()
        eventPayload["uuid"] = DeviceUtil.getUUID()
        // The payload is stored as a JSON string such as {"uuid":"..."}, not as a nested object.
        map["event_payload"] = eventPayload.toJSONString()

        Agl.d("protocol client_sdk_event-before_protocol")
        helper.monitor("client_sdk_event", map)
      }
    }
  }

  override fun onServiceUnload() {
  }

  /**
   * The first call here creates the helper if onServiceStart has not.
   */
  override fun doMonitor(msgTag: String, extra: Map<String, Any?>) {
    monitorHelper.monitor(msgTag, extra)
  }

  class Config @JSONCreator constructor()

}
