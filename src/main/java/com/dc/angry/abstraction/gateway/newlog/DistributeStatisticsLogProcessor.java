/*
 * Aggregates per-request gateway statistics for one gateway type into a StatisticsWrapper and
 * sends them as a DistributeStatisticsLog event. statisticsStart opens a window on first use,
 * counts the request and remembers its log by hash code. statisticsEnd matches that hash and adds
 * the success or failure time. A window is sent and replaced when it reaches 100 started requests,
 * when the in-use host and port change, or when the 300000 ms check runs. An empty window is
 * replaced without being sent.
 */
package com.dc.angry.abstraction.gateway.newlog;

import android.text.TextUtils;

import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class DistributeStatisticsLogProcessor {

  private static final int FIVE_MINUTES = 300000;//五分钟
  /**
   * Hash codes of logs started but not yet ended in the current window. DistributeLog does not
   * override hashCode, so these are identity hashes.
   */
  private final Set<Integer> statisticsIndicator = new HashSet<>();
  private final AtomicBoolean startCheckFlag = new AtomicBoolean(false);
  private final Runnable checkStatisticsExpire = () -> {
    if (this.statisticsWrapper == null){
      return;
    }
    if (this.statisticsWrapper.totalCount == 0) {
      this.statisticsWrapper = new StatisticsWrapper(this.gatewayType);
      return;
    }
    sendStatLog();
  };
  private String gatewayType;
  private StatisticsWrapper statisticsWrapper;

  public DistributeStatisticsLogProcessor(String gatewayType) {
    this.gatewayType = gatewayType;
  }

  /**
   * Returns true only when an address is already recorded and differs from the current host and
   * port, which are concatenated without a separator. In that case the old window is sent first,
   * and the new address is then recorded on the fresh window.
   */
  private boolean checkWiringChange(IGatewayRequester requester) {
    if (requester == null) {
      return false;
    }
    RouteWiringData entity = requester.getInUseRouteWiringData();
    if (entity == null) {
      return false;
    }
    String host = entity.getHost();
    String port = entity.getPort();
    String currentHostWithPort = host + port;

    // While no address is recorded, the current one is recorded without comparing.
    if (TextUtils.isEmpty(statisticsWrapper.addressWithPort)) {
      shareWiringInfo(requester);
      return false;
    }
    boolean isWiringChanged = false;
    if (!statisticsWrapper.addressWithPort.equals(currentHostWithPort)) {
      sendStatLog();
      isWiringChanged = true;
    }
    shareWiringInfo(requester);
    return isWiringChanged;
  }

  private synchronized void sendStatLog() {

    // The number of still-pending requests is read before clearing and passed to packetLog. Those
    // requests are dropped from the window, and their later statisticsEnd calls are ignored.
    int index = statisticsIndicator.size();
    statisticsIndicator.clear();

    if (statisticsWrapper == null){
      return;
    }

    if (statisticsWrapper.totalCount == 0) {
      statisticsWrapper = new StatisticsWrapper(gatewayType);
      return;
    }
    AngrtLogUtilKt.angryLogEvent(NewDistributeLog.DistributeStatisticsLog, statisticsWrapper.packetLog(index));
    statisticsWrapper = new StatisticsWrapper(gatewayType);
  }

  /**
   * Does nothing when there is no requester or in-use route. Otherwise it stores the wiring on the
   * current window and updates the window's address key.
   */
  private void shareWiringInfo(IGatewayRequester requester) {
    avoidNull:
    {
      if (requester == null) {
        break avoidNull;
      }
      if (requester.getInUseRouteWiringData() == null) {
        break avoidNull;
      }
      WiringInfo wiringInfo = new WiringInfo();
      RouteWiringData entity = requester.getInUseRouteWiringData();
      String host = entity.getHost();
      String port = entity.getPort();
      String currentHostWithPort = host + port;
      wiringInfo.setHost(host);
      wiringInfo.setPort(port);
      wiringInfo.setProtocolType(requester.protocol());
      statisticsWrapper.statisticsLog.wiringInfo = wiringInfo;
      statisticsWrapper.addressWithPort = currentHostWithPort;
    }
  }

  public void setFailInfoMap(NewDistributeLog.DistributeLog log) {
    (this.statisticsWrapper.statisticsLog).setInfoMap(false, (log.endTime - log.startTime), 0, NetworkUtils.getNetworkType().name());
  }

  /**
   * Body size is the byte length of the string in the platform default charset, or 0 when there is
   * no body. Duration is the log's end time minus its start time.
   */
  public void setSuccessInfoMap(NewDistributeLog.DistributeLog log, IBaseGatewayService.GatewayRespondInfo respond) {
    (this.statisticsWrapper.statisticsLog).setInfoMap(true, (log.endTime - log.startTime), respond.body != null ? respond.body.getBytes().length : 0, NetworkUtils.getNetworkType().name());
  }

  public void statisticsEnd(NewDistributeLog.DistributeLog log, IGatewayRequester requester, boolean success, boolean async) {
    if (statisticsWrapper == null){
      return;
    }
    int index = log.hashCode();
    if (!statisticsIndicator.contains(index)) {
      return;
    }
    // A request that ends after a route change is left out of the counts, because its window was
    // already sent.
    if (checkWiringChange(requester)) {
      return;
    }
    Agl.d("dc_gateway DistributeStatisticsLogProcessor.statisticsEnd end sdk %s: ", success);
    if (success) {
      statisticsWrapper.successCount++;
      statisticsWrapper.successTotalConsumedTime += log.endTime - log.startTime;
    } else {
      statisticsWrapper.failureTotalConsumedTime += log.endTime - log.startTime;
    }
    statisticsIndicator.remove(index);
  }

  public void statisticsStart(NewDistributeLog.DistributeLog log, IGatewayRequester requester, boolean async) {
    Agl.d("dc_gateway DistributeStatisticsLogProcessor.statisticsStart start sdk ");
    if (!startCheckFlag.get()) {
      startCheckFlag.set(true);
      UIHandler.INSTANCE.scheduledWithFixDelay(checkStatisticsExpire, FIVE_MINUTES, TimeUnit.MILLISECONDS);
    }
    if (statisticsWrapper == null) {
      statisticsWrapper = new StatisticsWrapper(gatewayType);
    }
    // Checked before counting, so a window is sent holding 100 requests and the 101st request
    // starts the next window.
    if (statisticsWrapper.totalCount >= 100) {
      sendStatLog();
    }
    checkWiringChange(requester);
    statisticsIndicator.add(log.hashCode());
    statisticsWrapper.totalCount++;
  }

  public void statisticsSuccessCountWithoutRetry() {
    if (statisticsWrapper == null) {
      statisticsWrapper = new StatisticsWrapper(gatewayType);
    }
    statisticsWrapper.successCountWithoutRetry++;
  }

  public void statisticsTotalCountWithoutRetry() {
    if (statisticsWrapper == null) {
      statisticsWrapper = new StatisticsWrapper(gatewayType);
    }
    statisticsWrapper.totalCountWithoutRetry++;
  }

}
