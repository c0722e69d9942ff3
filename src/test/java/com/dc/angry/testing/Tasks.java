/*
 * Turns the app's asynchronous ITask results into plain return values or thrown errors by polling.
 * until idles the Robolectric main looper every 5 ms for up to 10 seconds, so work posted to the
 * main thread runs while worker threads finish. await and error build on it.
 */
package com.dc.angry.testing;

import android.os.Looper;

import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's tasks and worker threads, running the main looper meanwhile. */
public final class Tasks {

    /** The task's result; its error is thrown. */
    public static <T> T await(ITask<T> task) throws Throwable {
        AtomicReference<Object> out = new AtomicReference<>();
        task.await(new Tasker.StubAwait<T>() {
            @Override
            public void onSuccess(T value) {
                // The value is wrapped in a one-element array so that a null success still differs
                // from "no answer yet" and from an error, which is stored bare.
                out.set(new Object[]{value});
            }

            @Override
            public void onError(Throwable e) {
                out.set(e);
            }
        });
        until(() -> out.get() != null);
        if (out.get() instanceof Throwable) throw (Throwable) out.get();
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) out.get())[0];
        return value;
    }

    /** The task's error, failing if it succeeds. */
    public static Throwable error(ITask<?> task) {
        Object value;
        try {
            value = await(task);
        } catch (Throwable e) {
            return e;
        }
        // Thrown outside the try, because inside it the catch of Throwable would return this as if
        // it were the task's error.
        throw new AssertionError("succeeded with " + value);
    }

    /** Waits up to 10 s until done holds. */
    public static void until(BooleanSupplier done) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean()) {
            // The idle comes before the deadline check, so the looper runs on every pass,
            // including the last one.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything that was posted in the step that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
