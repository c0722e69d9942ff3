/*
 * Relays Android connectivity-change broadcasts to registered listeners through one shared
 * instance. startMonitor ties the receiver to the host activity's life cycle: it registers the
 * receiver on create and unregisters it on destroy, so broadcasts arrive only after the activity's
 * onCreate event. onReceive asks NetworkUtils whether the device is connected, then calls either
 * the connected or the disconnect callback on every listener.
 */
package com.dc.angry.abstraction.gateway.beeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class SystemNetworkStatusDetector extends BroadcastReceiver implements INetworkStatusDetector {
  private static final INetworkStatusDetector sNetworkStatusDetector = new SystemNetworkStatusDetector();
  private IAndroidService mAndroidService;
  /**
   * A set, so a listener registered twice is still notified once per broadcast.
   */
  private final Set<ISystemNetworkChangeListener> mNetworkListeners = new HashSet<>();

  private SystemNetworkStatusDetector() {
  }

  /**
   * Looks the service up on first use and keeps it for later calls.
   */
  private IAndroidService getAndroidService() {
    if (mAndroidService == null) {
      mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
    }
    return mAndroidService;
  }

  public static INetworkStatusDetector getInstant() {
    return sNetworkStatusDetector;
  }

  /**
   * Other actions are ignored. A matching broadcast runs exactly one of the two loops, so each
   * listener gets one callback per change.
   */
  public void onReceive(Context context, Intent intent) {
    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
      if (NetworkUtils.isConnected()) {
        for (ISystemNetworkChangeListener networkListener : mNetworkListeners) {
          networkListener.onSystemNetworkConnected();
        }
        return;
      }
      for (ISystemNetworkChangeListener networkListener2 : mNetworkListeners) {
        networkListener2.onSystemNetworkDisconnect();
      }
    }
  }

  public void registerSystemNetworkListener(ISystemNetworkChangeListener listener) {
    mNetworkListeners.add(listener);
  }

  @Override
  public synchronized void startMonitor() {
    getAndroidService().getLifeCycle().getOnCreate().subscribe(savedInstanceState -> {
      try {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Failures in registering or unregistering are printed and not rethrown.
        AppUtils.registerReceiver(getAndroidService().getActivity(), this, intentFilter);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    getAndroidService().getLifeCycle().getOnDestroy().subscribe(() -> {
      try {
        getAndroidService().getActivity().unregisterReceiver(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  public void unregisterSystemNetworkListener(ISystemNetworkChangeListener listener) {
    mNetworkListeners.remove(listener);
  }
}
