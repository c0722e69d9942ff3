package com.dc.angry.plugin_ad;

import android.app.Activity;
import android.content.Intent;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.tradplus.ads.base.StandInAdActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    /** The ad TradPlus makes once it is ready: after consent, when the device's OAID has come. */
    static String made(String placementId, String type) {
        String[] ref = {""};
        until(() -> !(ref[0] = ServiceFinderProxy.findService(IAdManagerService.class, "tradplus")
                .createWithType(placementId, type)).isEmpty());
        return ref[0];
    }

    /** The ad screen that a show started over the game. */
    static ActivityController<StandInAdActivity> adScreen(Activity game) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(StandInAdActivity.class, started).setup();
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
