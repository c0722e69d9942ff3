/*
 * Forwards crash, ANR, interaction and network logs to AKLogger: crashes and ANRs as vital
 * records, the rest as events. After the user agrees to the privacy protocol, onServiceStart sets
 * up xCrash so new Java crashes, native crashes and ANRs are read from their log files and
 * reported. It then scans leftover tombstone files on a background thread. Crash reports get the
 * text of registered extra-stack suppliers appended, and registered crash callbacks run after each
 * crash is sent.
 */
package com.dc.angry.inner.service.internal;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileIOUtils;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.bean.log.AnrLogInfo;
import com.dc.angry.api.bean.log.CrashLogInfo;
import com.dc.angry.api.bean.log.InteractionLogInfo;
import com.dc.angry.api.bean.log.NetworkContextLogInfo;
import com.dc.angry.api.bean.log.NetworkLogInfo;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.inner.log.NetworkLogDetector;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.UIHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import xcrash.TombstoneManager;
import xcrash.XCrash;

@ServiceProvider(IBackendLogService.class)
public class BackendLogService implements IBackendLogService, IServiceLifecycle<Object> {
    // 本地方式异常监控
    private final Set<Action0> crashCallbackList = new HashSet<>();
    /**
     * Suppliers whose text is appended to every crash stack; as a HashSet, one instance registered
     * twice is kept once and the order is not registration order.
     */
    private final Set<Func0<String>> extraStackList = new HashSet<>();
    private final INetworkLogDetector mNetworkLogDetector;

    /**
     * Not assigned in this class; onServiceStart and the send methods use these without null
     * checks, so they must be set before start.
     */
    IAndroidService mAndroidService;
    IDeviceService mDeviceService;
    IPackageService mPackageService;

    public BackendLogService() {
        this.mNetworkLogDetector = new NetworkLogDetector();
    }

    /**
     * Round-trips the bean through fastjson to get a JSONObject of its serialized fields, then
     * logs it as an event under the fixed category android_old_log.
     */
    private void delegateLogToEvent(String eventId, Object logBean) {
        JSONObject json = JSON.parseObject(JSON.toJSONString(logBean));
        AKLogger.event("android_old_log", eventId, json);
    }

    /**
     * Same conversion as delegateLogToEvent, but sent as a vital record under a caller-chosen
     * title.
     */
    private void delegateLogToVital(String eventId, String title, Object logBean) {
        JSONObject json = JSON.parseObject(JSON.toJSONString(logBean));
        AKLogger.vital(eventId, title, json);
    }

    private void noticeCrashCallback() {
        // The try wraps the whole loop, so a callback that throws ends the pass and the callbacks
        // after it in set order are not run.
        try {
            for (Action0 callback : crashCallbackList) {
                callback.call();
            }
        } catch (Throwable e) {
            // do nothing
        }
    }

    private void sendAnrLogFile(String path) {
        sendAnrLogFile(new File(path));
    }

    private void sendCrashLogFile(String path, CrashLogInfo.CrashType crashType) {
        sendCrashLogFile(new File(path), crashType);
    }

    @Override
    public void dumpAnr(AnrLogInfo anrLogInfo) {
        delegateLogToVital("vital_type_anr", "anr", anrLogInfo);
    }

    @Override
    public void dumpCrash(CrashLogInfo crashLogInfo) {
        // 合并堆栈信息
        StringBuilder sb = new StringBuilder(crashLogInfo.stack_msg);
        // Each supplier's text goes on its own line after the original stack; if one throws, lines
        // already appended are kept and the remaining suppliers are skipped.
        try {
            for (Func0<String> each : extraStackList) {
                sb.append("\n");
                sb.append(each.call());
            }
        } catch (Throwable e) {
            // do nothing
        }
        crashLogInfo.stack_msg = sb.toString();
        // The enum name becomes the title, e.g. CrashType.java gives the title java and
        // CrashType.so gives so.
        delegateLogToVital("vital_type_crash", crashLogInfo.crash_type.name(), crashLogInfo);
    }

    @Override
    public void dumpInteraction(InteractionLogInfo interactionLogInfo) {
        delegateLogToEvent("type_interaction", interactionLogInfo);
    }

    @Override
    public void dumpNetworkBroken(NetworkLogInfo networkLogInfo) {
        delegateLogToEvent("type_network_broken", networkLogInfo);
    }

    @Override
    public void dumpNetworkContext(NetworkContextLogInfo networkContextLogInfo) {
        delegateLogToEvent("type_network_context", networkContextLogInfo);
    }

    @Override
    public INetworkLogDetector getNetworkDetector() {
        return mNetworkLogDetector;
    }

    @Override
    public void onServiceLoad(Object bindData) {

    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public void onServiceStart() {
        // Everything below runs on each emission of the agree-protocol event, so xCrash is not
        // initialised until the user agrees.
        mAndroidService.getLifeCycle().getOnAgreeProtocol()
                .subscribe(agreedPrivacy -> {
                    XCrash.InitParameters params = new XCrash.InitParameters();
                    params.setAppVersion("3.2.11-rc.60");
                    params.setLogDir(CachePathUtils.getLogDirPath());
                    params.setJavaLogcatMainLines(200);
                    params.setJavaDumpFds(false);
                    params.setJavaDumpNetworkInfo(false);
                    params.setJavaDumpAllThreads(false);
                    // All three callbacks get the path of the file xCrash just wrote and report it
                    // with the matching type; the emergency flag is not used.
                    params.setJavaCallback((logPath, emergency) -> {
                        sendCrashLogFile(logPath, CrashLogInfo.CrashType.java);
                    });
                    params.setNativeLogcatMainLines(200);
                    params.setNativeDumpElfHash(false);
                    params.setNativeDumpFds(false);
                    params.setNativeDumpMap(false);
                    params.setNativeDumpNetwork(false);
                    params.setNativeDumpAllThreads(false);
                    params.setNativeCallback((logPath, emergency) -> {
                        sendCrashLogFile(logPath, CrashLogInfo.CrashType.so);
                    });
                    params.setAnrLogcatMainLines(200);
                    params.setAnrDumpFds(false);
                    params.setAnrDumpNetwork(false);
                    params.setAnrCallback((logPath, emergency) -> {
                        sendAnrLogFile(logPath);
                    });

                    XCrash.init(mAndroidService.getApplication(), params);

                    // The scan starts once init has set the log folder. The file list is taken
                    // before the 3 s pause, so files written after that moment are not part of
                    // this scan.
                    UIHandler.INSTANCE.runOnSubThread(() -> {
                        // 扫描历史文件
                        File[] tombstoneFiles = TombstoneManager.getAllTombstones();
                        SystemClock.sleep(3000);
                        // For each file: classify, report, wait 1 s, delete. Reporting itself
                        // sleeps 1.5 s, so four Java crash files keep this thread busy about 3 + 4
                        // × 2.5 = 13 s. A file matching none of the three checks is deleted
                        // without being reported.
                        for (File each : tombstoneFiles) {
                            if (TombstoneManager.isJavaCrash(each)) {
                                // 上报Java Crash
                                sendCrashLogFile(each, CrashLogInfo.CrashType.java);
                            } else if (TombstoneManager.isNativeCrash(each)) {
                                // 上报Native Crash
                                sendCrashLogFile(each, CrashLogInfo.CrashType.so);
                            } else if (TombstoneManager.isAnr(each)) {
                                // 上报ANR Crash
                                sendAnrLogFile(each);
                            }

                            SystemClock.sleep(1000);

                            // Runs even when the send failed and left the file behind, so each
                            // file is tried once per scan.
                            TombstoneManager.deleteTombstone(each);
                        }
                    });
                });
    }

    @Override
    public void registerCrashCallback(Action0 callback) {
        // Run after each crash report, whether from a live callback or from the startup scan; the
        // same instance registered twice is stored once.
        crashCallbackList.add(callback);
    }

    @Override
    public void registerExtraStackCallback(Func0<String> callback) {
        extraStackList.add(callback);
    }

    /**
     * Reads the whole file as the stack text, stamps app and SDK versions, logs it, then deletes
     * the file after a 1.5 s pause. Any Throwable, such as an unset service field or an unreadable
     * file, is printed, and the file is not deleted here.
     */
    private void sendAnrLogFile(File anrLogFile) {
        try {
            AnrLogInfo anrLogInfo = new AnrLogInfo();
            anrLogInfo.stack_msg = FileIOUtils.readFile2String(anrLogFile);
            anrLogInfo.crash_app_version_name = mDeviceService.getClientVersion();
            anrLogInfo.crash_app_version_code = mDeviceService.getClientVersionCode();
            anrLogInfo.crash_sdk_version = mPackageService.getSdkVersion();
            dumpAnr(anrLogInfo);

            // 避免重复上报
            SystemClock.sleep(1500);
            TombstoneManager.deleteTombstone(anrLogFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendAnrLogFile, adding the crash type and the crash callbacks; dumpCrash also
     * appends the extra stack text before logging.
     */
    private void sendCrashLogFile(File crashLogFile, CrashLogInfo.CrashType crashType) {
        try {
            CrashLogInfo crashLogInfo = new CrashLogInfo();
            crashLogInfo.crash_type = crashType;
            crashLogInfo.stack_msg = FileIOUtils.readFile2String(crashLogFile);
            crashLogInfo.crash_app_version_name = mDeviceService.getClientVersion();
            crashLogInfo.crash_app_version_code = mDeviceService.getClientVersionCode();
            crashLogInfo.crash_sdk_version = mPackageService.getSdkVersion();
            dumpCrash(crashLogInfo);
            // Runs only after the report has been logged, so a failing callback cannot stop the
            // report.
            noticeCrashCallback();

            // 避免重复上报
            SystemClock.sleep(1500);
            TombstoneManager.deleteTombstone(crashLogFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
