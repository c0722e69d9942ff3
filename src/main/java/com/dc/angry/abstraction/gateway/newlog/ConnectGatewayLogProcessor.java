/*
 * Finishes ConnectGateway log records and sends them as ConnectGatewaySingleLog events. logStart
 * stamps the start time and gateway type. logSuccess or logFailed then stamps the end time, stage,
 * outcome, region and the user's network state before the event goes out. logFailed folds the
 * error messages gathered in a caller-owned set into one newline-separated string, then empties
 * that set.
 */
package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.bean.UserNetworkInfo;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;

import java.util.Locale;
import java.util.Set;

public class ConnectGatewayLogProcessor {

  /**
   * Records the network type and the app's locale, falling back to the JVM default locale if
   * reading the app configuration throws.
   */
  private static void fillUserNetworkInfo(NewDistributeLog.ConnectGateway log) {
    UserNetworkInfo info = new UserNetworkInfo();
    info.setNetStatus(NetworkUtils.getNetworkType().name());
    try {
      info.setLocale(Utils.getApp().getResources().getConfiguration().locale.toString());
    } catch (Exception e) {
      info.setLocale(Locale.getDefault().toString());
    }
    log.netInfo = info;
  }

  public static void logFailed(NewDistributeLog.ConnectGateway log, Throwable throwable, Set<String> suppressed, String stage, int regionType) {
    // Call this after logStart on the same log so that endTime pairs with its startTime.
    log.endTime = System.currentTimeMillis();
    log.stage = stage;
    log.isSuccess = false;
    log.regionId = regionType;
    fillUserNetworkInfo(log);
    // The set may already hold messages from earlier attempts; because it is a set, identical
    // messages appear only once.
    suppressed.add(GatewayErrorMapperManager.formatErrorMessage(throwable));
    if (throwable instanceof AbsBusinessCodeException) {
      for (Throwable suppressedException : ((AbsBusinessCodeException) throwable).takeSuppressedErrors()) {
        if (suppressedException != null) {
          suppressed.add(GatewayErrorMapperManager.formatErrorMessage(suppressedException));
        }
      }
    }
    StringBuilder errorBuilder = new StringBuilder();
    for (String e : suppressed) {
      errorBuilder.append(e).append("\n");
    }
    // Removes the trailing newline. The set cannot be empty here because the throwable's message
    // was just added.
    errorBuilder.deleteCharAt(errorBuilder.length() - 1);
    log.error = errorBuilder.toString();
    Agl.d("dc_gateway ConnectGatewayLogProcessor logFailed gatewayType  %s  error: %s", log.gatewayType, log.error);
    // Cleared so that the next connection attempt starts collecting errors from scratch.
    suppressed.clear();
    AngrtLogUtilKt.angryLogEvent("ConnectGatewaySingleLog", log);
  }

  public static void logStart(NewDistributeLog.ConnectGateway log, String gatewayType) {
    Agl.d("dc_gateway ConnectGatewayLogProcessor logStart %s", gatewayType);
    log.startTime = System.currentTimeMillis();
    log.gatewayType = gatewayType;
  }

  public static void logSuccess(NewDistributeLog.ConnectGateway log, IGatewayRequester requester, long durationTime, String stage) {
    Agl.d("dc_gateway ConnectGatewayLogProcessor logSuccess %s", log.gatewayType);
    log.endTime = System.currentTimeMillis();
    log.stage = stage;
    log.isSuccess = true;
    WiringInfo info = new WiringInfo();
    // Without a requester or an in-use route, the log still gets an empty WiringInfo, whose
    // protocol reads as an empty string.
    if (requester != null && requester.getInUseRouteWiringData() != null) {
      RouteWiringData data = requester.getInUseRouteWiringData();
      info.setHost(data.getHost());
      info.setPort(data.getPort());
      info.setConsumeTime(durationTime);
      info.setProtocolType(requester.protocol());
    }
    log.wiringInfo = info;
    if (requester != null) {
      log.regionId = requester.getRegionId();
    }
    fillUserNetworkInfo(log);
    AngrtLogUtilKt.angryLogEvent("ConnectGatewaySingleLog", log);
  }
}
