/*
 * Connects one requester on demand and sends requests through it as tasks. prepareRequester reuses
 * the current requester while its connect state is true. Otherwise the first caller starts connect
 * and later callers queue in mConnectWaiters until settle answers them all. connect tries the
 * requester classes in order through connectWith, under a timeout, and on success swaps in the new
 * requester and destroys the old one. A failed request, a lost network or a disconnect event
 * clears the connect state so the next request reconnects. RequesterListener relays line events to
 * the monitors.
 */
package com.dc.angry.gateway;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.gateway.BaseGatewayService;
import com.dc.angry.abstraction.gateway.beeper.ISystemNetworkChangeListener;
import com.dc.angry.abstraction.gateway.beeper.SystemNetworkStatusDetector;
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException;
import com.dc.angry.abstraction.gateway.manager.BaseRouteManager;
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction;
import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.newlog.ConnectGatewayLogProcessor;
import com.dc.angry.abstraction.gateway.newlog.DistributeLogProcessor;
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.manager.DefaultAwaitManager;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gateway.manager.GatewayRouteManager;
import com.dc.angry.gateway.requster.HttpRequester;
import com.dc.angry.gateway.requster.HttpsRequester;
import com.dc.angry.gateway.requster.TimeoutRequester;
import com.dc.angry.utils.common.ConvertUtils;
import com.dc.angry.utils.time.SingleThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK gateway. It connects one requester, trying the HTTPS, the long-link (DCRPC) and the
 * DCDN lines in turn, each in the region the route manager picks, and sends every request
 * through it. Monitors hear the line go up and down; a line that fails a request is connected
 * again on the next one.
 */
public class GatewayServiceImpl extends BaseGatewayService implements IGatewayService, IGatewayInnerService, ISystemNetworkChangeListener {

    /** The requester classes in the order they are tried. */
    private static final List<Class<? extends IGatewayRequester>> REQUESTERS =
            Arrays.asList(HttpsRequester.class, TimeoutRequester.class, HttpRequester.class);

    public IPackageInnerService mPackageInnerService;
    public IDeviceService mDeviceService;
    public IAndroidService mAndroidService;
    public IMigrateDataHelper mMigrateDataHelper;
    public IDCEventManagerService dcEventManagerService;
    public IGameGatewayInnerService mGameGatewayInnerService;
    public IPushInnerService mIPushInnerService;
    public INetworkDiagnosisService mNetworkDiagnosisService;

    /** Written through IGatewayService and read through both interfaces. */
    private volatile String mGameRegionId = "";
    /**
     * Null until the first successful connect and again after unload; volatile so every thread
     * sees the latest swap.
     */
    private volatile IGatewayRequester mRequester;
    /**
     * Guarded by its own lock; a non-empty list means a connect is under way, and settle empties
     * it.
     */
    private final List<IAwait<IGatewayRequester>> mConnectWaiters = new ArrayList<>();
    /**
     * Copy-on-write, so the listener loops iterate a snapshot while monitors are added or removed.
     */
    private final List<IGatewayNetworkChangeListener> mMonitors = new CopyOnWriteArrayList<>();
    private final Set<String> mConnectErrors = new LinkedHashSet<>();

    @Override
    protected BaseRouteManager getRouteManager() {
        return GatewayRouteManager.Companion.getInstance();
    }

    @Override
    public boolean isGame() {
        return false;
    }

    @Override
    public void onServiceStart() {
        // The listener is registered before monitoring starts.
        SystemNetworkStatusDetector.getInstant().registerSystemNetworkListener(this);
        SystemNetworkStatusDetector.getInstant().startMonitor();
    }

    @Override
    public void onServiceUnload() {
        SystemNetworkStatusDetector.getInstant().unregisterSystemNetworkListener(this);
        // Cleared before teardown, so isGatewayPrepared reports false and the next request
        // connects again.
        IGatewayRequester requester = mRequester;
        mRequester = null;
        if (requester != null) {
            requester.removeGatewayConnectListener();
            requester.destroyTransmitter();
        }
    }

    /** The network came back: the line is connected again unless it still is. */
    @Override
    public void onSystemNetworkConnected() {
        // The result is not waited on; a failed reconnect is reported to its waiters, not here.
        checkGatewayConnection().await();
    }

    /** The network is gone: the line in use counts as down, so the next request reconnects. */
    @Override
    public void onSystemNetworkDisconnect() {
        IGatewayRequester requester = mRequester;
        if (requester != null) {
            // The requester is only marked down, not destroyed; prepareRequester then skips its
            // fast path and connects again.
            requester.setConnectState(false);
        }
    }

    @Override
    public String getGameRegionId() {
        return mGameRegionId;
    }

    @Override
    public void setGameRegionId(String gameRegionId) {
        // Null is stored as "".
        mGameRegionId = gameRegionId == null ? "" : gameRegionId;
    }

    @Override
    public boolean isGatewayPrepared() {
        // True once any requester has been set, even while its line is down.
        return mRequester != null;
    }

    /** A monitor registered while the line is up hears onConnected at once. */
    @Override
    public void registerGatewayMonitor(IGatewayNetworkChangeListener listener) {
        mMonitors.add(listener);
        IGatewayRequester requester = mRequester;
        if (requester != null && requester.isConnectState()) {
            listener.onConnected();
        }
    }

    @Override
    public void unregisterGatewayMonitor(IGatewayNetworkChangeListener listener) {
        mMonitors.remove(listener);
    }

    @Override
    public ITask<AngryVoid> checkGatewayConnection() {
        // A requester in hand completes as AngryVoid, and a connect failure stays the task's
        // error.
        return Tasker.from(prepareRequester()).map(requester -> AngryVoid.instance).toTask();
    }

    /**
     * A reply whose Gw-Code is not 1 fails with GATEWAY_RESPOND_ERROR, its sub-code the Gw-Code
     * and its sub-message the Gw-Info; other failures as toGatewayEx maps them.
     */
    @Override
    public ITask<GatewayRespondInfo> distribute(GatewayRequestInfo info) {
        return Tasker.from(prepareRequester())
                .taskMap(requester -> send(requester, info))
                .map(respond -> {
                    if (!GatewayAuxiliaryFunction.INSTANCE.isGatewayRespondSuccess(respond)) {
                        String code = GatewayAuxiliaryFunction.INSTANCE.readValueFromMapIgnoreCase(respond.header, "Gw-Code");
                        String message = GatewayAuxiliaryFunction.INSTANCE.readValueFromMapIgnoreCase(respond.header, "Gw-Info");
                        // The exception thrown here becomes the chain's error, and doOnError below
                        // passes it through toGatewayEx like any other failure.
                        throw GatewayExFactory.GATEWAY_RESPOND_ERROR.create(null, ConvertUtils.s2i(code), message);
                    }
                    return respond;
                })
                .doOnError(e -> Tasker.error(toGatewayEx(e)))
                .toTask();
    }

    @Override
    public <T> ITask<Tuple2<GatewayRespondInfo, T>> distributeWithConvert(GatewayRequestInfo info, Class<T> cls) {
        // Only successful replies are parsed, because distribute has already turned a Gw-Code
        // other than 1 into an error.
        return Tasker.from(distribute(info))
                .map(respond -> new Tuple2<>(respond, JSON.parseObject(respond.body, cls)))
                .toTask();
    }

    private ITask<GatewayRespondInfo> send(IGatewayRequester requester, GatewayRequestInfo info) {
        // The same log record is closed on the success path and on the error path.
        NewDistributeLog.DistributeLog log = DistributeLogProcessor.logStart(info, requester, NewDistributeLog.GATEWAY_TYPE_SDK);
        return Tasker.from(requester.request(info))
                .map(respond -> {
                    DistributeLogProcessor.logEnd(log, requester, respond, null);
                    return respond;
                })
                .doOnError(e -> {
                    DistributeLogProcessor.logEnd(log, requester, null, e);
                    // Any request error marks this requester down, so the next request reconnects
                    // rather than reusing it.
                    requester.setConnectState(false);
                    return Tasker.error(e);
                }).toTask();
    }

    /**
     * The connected requester. Callers arriving while a connect is under way wait for that one;
     * a connect that takes longer than three connect timeouts fails.
     */
    private ITask<IGatewayRequester> prepareRequester() {
        return Tasker.from((IAwait<IGatewayRequester> await) -> {
            IGatewayRequester requester = mRequester;
            // The fast path needs a requester whose state is connected; one that exists but is
            // down goes through connect.
            if (requester != null && requester.isConnectState()) {
                await.onSuccess(requester);
                return;
            }
            synchronized (mConnectWaiters) {
                mConnectWaiters.add(await);
                // Only the caller that finds the list empty starts connect. For example, three
                // callers during one connect leave sizes 1, 2 and 3, one connect runs, and settle
                // answers all three.
                if (mConnectWaiters.size() > 1) {
                    return;
                }
            }
            connect();
        });
    }

    private void connect() {
        NewDistributeLog.ConnectGateway log = new NewDistributeLog.ConnectGateway();
        // The trace id is the log object's identity hash.
        log.traceId = log.hashCode();
        ConnectGatewayLogProcessor.logStart(log, NewDistributeLog.GATEWAY_TYPE_SDK);
        long start = System.currentTimeMillis();
        // The connect chain below and the timeout runnable both report into this manager.
        DefaultAwaitManager<Tuple2<IGatewayRequester, Long>> manager = new DefaultAwaitManager<>();
        manager.push(new Tasker.StubAwait<Tuple2<IGatewayRequester, Long>>() {
            @Override
            public void onSuccess(Tuple2<IGatewayRequester, Long> value) {
                IGatewayRequester old = mRequester;
                IGatewayRequester requester = value.getItem1();
                mRequester = requester;
                // The identity check keeps a requester handed out again from being destroyed.
                // Removing the old listener stops its events from reaching the monitors.
                if (old != null && old != requester) {
                    old.removeGatewayConnectListener();
                    old.destroyTransmitter();
                }
                ConnectGatewayLogProcessor.logSuccess(log, requester, value.getItem2(), getRouteManager().getRouteStage().name());
                // mRequester is set before waiters are answered, so they and later fast-path
                // callers see the same requester.
                settle(requester, null);
            }

            @Override
            public void onError(Throwable e) {
                ConnectGatewayLogProcessor.logFailed(log, e, mConnectErrors, getRouteManager().getRouteStage().name(),
                        getRouteManager().getCurrentRegionId());
                // Every waiter gets the same error, and mRequester is left as it was.
                settle(null, e);
            }
        });
        // The elapsed time is measured when the timeout fires, not when it is scheduled.
        Runnable timeout = () -> manager.withError(GatewayConnectException.configDataUnreachable(
                "no gateway line connected in " + (System.currentTimeMillis() - start) + "ms"));
        // The wait is three connect timeouts, so a connect timeout of 5000 gives 15000.
        SingleThread.INSTANCE.asyncWait(getRouteManager().getConnectTimeout() * 3L, timeout);
        // Each connect begins at the first requester class with a new error list.
        connectWith(0, new CopyOnWriteArrayList<>()).await(new RequesterAwait(manager, timeout));
    }

    private void settle(IGatewayRequester requester, Throwable e) {
        List<IAwait<IGatewayRequester>> waiters;
        synchronized (mConnectWaiters) {
            // The list is copied and cleared under the lock and answered outside it, so a caller
            // arriving from a callback starts a new connect rather than joining the one that just
            // ended.
            waiters = new ArrayList<>(mConnectWaiters);
            mConnectWaiters.clear();
        }
        for (IAwait<IGatewayRequester> waiter : waiters) {
            if (requester != null) {
                waiter.onSuccess(requester);
            } else {
                waiter.onError(e);
            }
        }
    }

    /**
     * Connects a requester of the index-th class; on failure the next class is tried, and the
     * last failure carries the errors of all tries.
     */
    private ITask<Tuple2<IGatewayRequester, Long>> connectWith(int index, List<Throwable> errors) {
        return Tasker.from(getRouteManager().getRequester(REQUESTERS.get(index), null, false))
                .taskMap(requester -> {
                    // The listener is registered before prepareTransmitter, so line events raised
                    // while it prepares already reach the monitors.
                    requester.registerGatewayConnectListener(new RequesterListener(requester));
                    return Tasker.from(requester.prepareTransmitter())
                            .map(prepared -> new Tuple2<>((IGatewayRequester) requester, prepared.getItem2()))
                            .toTask();
                })
                .doOnError(e -> {
                    // Errors gather in the one list shared by every step of the recursion.
                    GatewayErrorMapperManager.fillWithSuppressedErrors(errors, e);
                    // With three classes, a failure at index 0 tries index 1, then index 2; a
                    // failure at index 2 ends the chain because 3 is not below 3.
                    if (index + 1 < REQUESTERS.size()) {
                        return connectWith(index + 1, errors);
                    }
                    // A failure of another type is wrapped as unknown, so the final error is
                    // always a GatewayConnectException carrying the gathered errors.
                    GatewayConnectException error = e instanceof GatewayConnectException ? (GatewayConnectException) e
                            : GatewayConnectException.unknown(e);
                    error.addAllSuppressException(errors);
                    return Tasker.error(error);
                }).toTask();
    }

    /**
     * Follows one requester's line: keeps its connect state and tells the monitors.
     */
    private class RequesterListener implements IGatewayNetworkChangeListener {
        private final IGatewayRequester requester;

        RequesterListener(IGatewayRequester requester) {
            this.requester = requester;
        }

        @Override
        public void onConnected() {
            // The state is set before the monitors are told.
            requester.setConnectState(true);
            for (IGatewayNetworkChangeListener monitor : mMonitors) {
                monitor.onConnected();
            }
        }

        @Override
        public void onSocketConnected() {
            // A socket connect changes no state and is only relayed.
            for (IGatewayNetworkChangeListener monitor : mMonitors) {
                monitor.onSocketConnected();
            }
        }

        @Override
        public void onDisconnected(Throwable reason) {
            // Marking the line down makes the next prepareRequester reconnect instead of using
            // this requester.
            requester.setConnectState(false);
            for (IGatewayNetworkChangeListener monitor : mMonitors) {
                monitor.onDisconnected(reason);
            }
        }
    }
}
