/*
 * Provides crash-reporting hooks: custom key/value pairs go into the process-wide CrashLogAdditive
 * store, so they are appended to the message of an uncaught exception. Crash callbacks are
 * forwarded to a backend log service that is looked up lazily. The class can also send a signal to
 * its own process and stores the app version in preferences under CRASH_APP_VERSION.
 */
package com.dc.angry.abstraction.abs.crash;

import android.os.Process;

import com.dc.angry.abstraction.abs.exception.CrashLogAdditive;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ICrashService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.Map;

public abstract class AbsCrashService implements ICrashService {

	public static final String CRASH_APP_VERSION = "crash_app_version";
	
	private IBackendLogService backendLogService;
	
	/**
	 * The lookup result is cached only once it is non-null, so a null from findService means the
	 * lookup is tried again on the next call.
	 */
	private IBackendLogService getBackendLogService() {
		if (backendLogService == null) {
			backendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
		}
		return backendLogService;
	}
	
	@Override
	public void addStackCustomKey(String key, String value) {
		Agl.i("AbsCrashService addStackCustomKey key:%s  value:%s", key,
				value);
		// The pair shows up in crash extras only if both key and value are non-empty, because
		// generateExtras skips empty entries.
		CrashLogAdditive.getInstance().putParam(key,value);
	}

	@Override
	public void registerCrashEvent(Action0 action) {
		// If no backend log service can be found, the action is dropped without any error.
		if(getBackendLogService() != null) {
			getBackendLogService().registerCrashCallback(action);
		}
	}

	@Override
	public void sendSystemSignal(int signal) {
		// The target is always this process's own pid, so the signal is delivered to the running
		// app itself.
		Process.sendSignal(Process.myPid(), signal);
	}

	@Override
	public void setAppVersion(String appVersion) {
		PreferManager.set(CRASH_APP_VERSION, appVersion);
	}

	@Override
	public void logException2(int errCode, String errType,String errMessage,String context,Map<String, String> params) {
		
	}
}
