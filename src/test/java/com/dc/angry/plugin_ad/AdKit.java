package com.dc.angry.plugin_ad;

import android.app.Activity;
import android.content.Intent;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.facade.SDK;
import com.tradplus.ads.base.StandInAdActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of the ad tests: the running game activity, IAdService as the game finds it,
 * and waiting on the main looper while answers come from the backend stand-in.
 */
final class AdKit {

    private AdKit() {
    }

    static ActivityController<AngryActivity> game() {
        return Robolectric.buildActivity(AngryActivity.class).setup();
    }

    static IAdService ads() {
        return ServiceFinderProxy.findService(IAdService.class);
    }

    static IAdService.AdConfig config(String age, int maxShowCount) {
        IAdService.AdConfig config = new IAdService.AdConfig();
        config.age = age;
        config.maxShowCount = maxShowCount;
        return config;
    }

    /**
     * Runs the main looper until done holds, for at most 10 s; its clock goes 100 ms a turn, so
     * delayed retries come too.
     */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The ad screen that a show started over the game. */
    /** The ad TradPlus makes once it is ready: after consent, when the device's OAID has come. */
    static String made(String placementId, String type) {
        String[] ref = {""};
        until(() -> !(ref[0] = ServiceFinderProxy.findService(IAdManagerService.class, "tradplus")
                .createWithType(placementId, type)).isEmpty());
        return ref[0];
    }

    static ActivityController<StandInAdActivity> adScreen(Activity game) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(StandInAdActivity.class, started).setup();
    }

    /**
     * Registers a big-data monitor in the running SDK that keeps each report's fields, in order;
     * the reports are the sink the ad events end in.
     */
    static List<Map<String, ?>> bigDataReports() {
        List<Map<String, ?>> reports = new CopyOnWriteArrayList<>();
        IBigDataMonitorService monitor = (tag, extra) -> {
            if (tag.equals("client_sdk_event")) reports.add(extra);
        };
        IGenProvider provider = () -> new ServiceProviderMetadata[]{new ServiceProviderMetadata() {{
            serviceType = IBigDataMonitorService.class;
            serviceGetter = () -> monitor;
        }}};
        SDK.Companion.getInstance().getDispatcher().register(List.of(new IGenManager() {
            @Override
            public Map<Type, String> getServiceDefines() {
                return new HashMap<>();
            }

            @Override
            public IGenProvider[] getServiceProviders() {
                return new IGenProvider[]{provider};
            }
        }));
        return reports;
    }

    /** What a task ended with. */
    static final class Outcome<T> extends Tasker.StubAwait<T> {
        volatile T value;
        volatile Throwable error;
        volatile boolean done;

        static <T> Outcome<T> of(ITask<T> task) {
            Outcome<T> outcome = new Outcome<>();
            task.await(outcome);
            return outcome;
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }
    }
}
