package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.task.api.ICancelHook;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lazy task chain. Building a chain runs nothing; each await runs it again from its source.
 * Every step runs on the thread that delivered the previous result, unless runOnMainThread or
 * runOnSubThread moved it. A throw inside a step becomes the chain's error. The awaiter gets at
 * most one outcome, and none once the run is cancelled.
 */
public class Tasker<T> implements ITask<T> {

    /** One link of a chain: does its work for one run and reports to out. */
    private interface Step<T> {
        void run(Run run, IAwait<T> out);
    }

    private final Step<T> step;

    private Tasker(Step<T> step) {
        this.step = step;
    }

    /** Lets operators be chained on any task. A Tasker is returned as it is. */
    public static <T> Tasker<T> from(ITask<T> task) {
        if (task instanceof Tasker) {
            return (Tasker<T>) task;
        }
        return new Tasker<>((run, out) -> start(task, run, out));
    }

    /** Completes with value. */
    public static <T> Tasker<T> just(T value) {
        return new Tasker<>((run, out) -> out.onSuccess(value));
    }

    /** Completes with what supplier gives, calling it anew on each await. */
    public static <T> Tasker<T> just(Func0<T> supplier) {
        return new Tasker<>((run, out) -> {
            T value;
            try {
                value = supplier.call();
            } catch (Throwable e) {
                out.onError(e);
                return;
            }
            out.onSuccess(value);
        });
    }

    /** Completes with null; a starting point for map, taskMap and hookMap. */
    public static Tasker<Object> empty() {
        return new Tasker<>((run, out) -> out.onSuccess(null));
    }

    /**
     * The same as empty(), typed: Kotlin callers write Tasker.empty&lt;Unit&gt;(). Any arguments
     * are ignored.
     */
    @SafeVarargs
    public static <T> Tasker<T> empty(T... ignored) {
        return new Tasker<>((run, out) -> out.onSuccess(null));
    }

    /** Completes with value. The same as just(value). */
    public static <T> Tasker<T> success(T value) {
        return just(value);
    }

    /** Fails with e. */
    public static <T> Tasker<T> error(Throwable e) {
        return new Tasker<>((run, out) -> out.onError(e));
    }

    /** Turns the result into mapper's result. */
    public <R> Tasker<R> map(Func1<R, T> mapper) {
        return new Tasker<>((run, out) -> step.run(run, new Relay<T, R>(out) {
            @Override
            public void onSuccess(T value) {
                R result;
                try {
                    result = mapper.call(value);
                } catch (Throwable e) {
                    out.onError(e);
                    return;
                }
                out.onSuccess(result);
            }
        }));
    }

    /** Continues with the task that mapper makes from the result. */
    public <R> Tasker<R> taskMap(Func1<ITask<R>, T> mapper) {
        return new Tasker<>((run, out) -> step.run(run, new Relay<T, R>(out) {
            @Override
            public void onSuccess(T value) {
                ITask<R> next;
                try {
                    next = mapper.call(value);
                } catch (Throwable e) {
                    out.onError(e);
                    return;
                }
                start(next, run, out);
            }
        }));
    }

    /**
     * Hands the result and an await to action, which settles the await when it likes, from any
     * thread. An await that is never settled leaves the chain pending.
     */
    public <R> Tasker<R> hookMap(Action2<T, IAwait<R>> action) {
        return hookMap((value, await, hook) -> action.call(value, await));
    }

    /** As hookMap above; hook registers what cancelling the run must undo. */
    public <R> Tasker<R> hookMap(Action3<T, IAwait<R>, ICancelHook> action) {
        return new Tasker<>((run, out) -> step.run(run, new Relay<T, R>(out) {
            @Override
            public void onSuccess(T value) {
                Guard<R> await = new Guard<>(run, out);
                try {
                    action.call(value, await, run);
                } catch (Throwable e) {
                    await.fail(e);
                }
            }
        }));
    }

    /** On an error, continues with the task that fallback makes from it. Results pass through. */
    public Tasker<T> doOnError(Func1<? extends ITask<? extends T>, Throwable> fallback) {
        return doOnError(Throwable.class, fallback);
    }

    /** As doOnError above, for errors of the given type only; others pass through. */
    public <E extends Throwable> Tasker<T> doOnError(
            Class<E> type, Func1<? extends ITask<? extends T>, E> fallback) {
        return new Tasker<>((run, out) -> step.run(run, new Relay<T, T>(out) {
            @Override
            public void onSuccess(T value) {
                out.onSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                if (!type.isInstance(e)) {
                    out.onError(e);
                    return;
                }
                ITask<? extends T> next;
                try {
                    next = fallback.call(type.cast(e));
                } catch (Throwable t) {
                    out.onError(t);
                    return;
                }
                startNarrower(next, run, out);
            }
        }));
    }

    /** As retryWhen below, without the count. */
    public <R> Tasker<T> retryWhen(Func1<ITask<R>, Throwable> decider) {
        return retryWhen((Func2<ITask<R>, Throwable, Integer>) (e, count) -> decider.call(e));
    }

    /**
     * On an error, asks decider with the error and the number of retries so far, starting at 0.
     * If the task it gives succeeds, everything before this step runs again; if it fails, that
     * error is passed on.
     */
    public <R> Tasker<T> retryWhen(Func2<ITask<R>, Throwable, Integer> decider) {
        return new Tasker<>((run, out) -> attempt(decider, 0, run, out));
    }

    private <R> void attempt(
            Func2<ITask<R>, Throwable, Integer> decider, int count, Run run, IAwait<T> out) {
        step.run(run, new Relay<T, T>(out) {
            @Override
            public void onSuccess(T value) {
                out.onSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                ITask<R> decision;
                try {
                    decision = decider.call(e, count);
                } catch (Throwable t) {
                    out.onError(t);
                    return;
                }
                start(decision, run, new Relay<R, T>(out) {
                    @Override
                    public void onSuccess(R ignored) {
                        attempt(decider, count + 1, run, out);
                    }
                });
            }
        });
    }

    /** Moves the steps after this one to the main thread of handler. */
    public Tasker<T> runOnMainThread(ITaskThreadHandler handler) {
        return switchThread(handler::handleInMainThread);
    }

    /** Moves the steps after this one to a worker thread of handler. */
    public Tasker<T> runOnSubThread(ITaskThreadHandler handler) {
        return switchThread(handler::handleInSubThread);
    }

    private Tasker<T> switchThread(Action1<Action0> post) {
        return new Tasker<>((run, out) -> step.run(run, new IAwait<T>() {
            @Override
            public void onSubscribe(IDisposable disposable) {
            }

            @Override
            public void onSuccess(T value) {
                try {
                    post.call(() -> out.onSuccess(value));
                } catch (Throwable e) {
                    out.onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    post.call(() -> out.onError(e));
                } catch (Throwable t) {
                    out.onError(t);
                }
            }
        }));
    }

    /**
     * This chain as a plain ITask, typed as the caller needs: R may narrow T, as when Java could
     * only infer Object for a hookMap. The narrowing is not checked.
     */
    @SuppressWarnings("unchecked")
    public <R extends T> ITask<R> toTask() {
        return (ITask<R>) (ITask<?>) this;
    }

    /** Runs the chain. onSubscribe gets a disposable that cancels this run. */
    @Override
    public void await(IAwait<T> await) {
        Run run = new Run();
        await.onSubscribe(run);
        Guard<T> out = new Guard<>(run, await);
        try {
            step.run(run, out);
        } catch (Throwable e) {
            out.fail(e);
        }
    }

    private static <T> void start(ITask<T> task, Run run, IAwait<T> out) {
        if (task == null) {
            out.onError(new NullPointerException("the task to continue with is null"));
        } else if (task instanceof Tasker) {
            ((Tasker<T>) task).step.run(run, out);
        } else {
            Guard<T> await = new Guard<>(run, out);
            try {
                task.await(await);
            } catch (Throwable e) {
                await.fail(e);
            }
        }
    }

    /** A task of a subtype can report to out as it is: it only ever hands out T values. */
    @SuppressWarnings("unchecked")
    private static <T> void startNarrower(ITask<? extends T> task, Run run, IAwait<T> out) {
        start((ITask<T>) task, run, out);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    /**
     * An IAwait that does nothing. Extend it to handle only the callbacks you need, or pass it
     * to run a task and ignore the outcome.
     */
    public static class StubAwait<T> implements IAwait<T> {
        @Override
        public void onSubscribe(IDisposable disposable) {
        }

        @Override
        public void onSuccess(T value) {
        }

        @Override
        public void onError(Throwable e) {
        }
    }

    /** Passes errors on to out; subclasses handle the value. */
    private abstract static class Relay<I, O> implements IAwait<I> {
        final IAwait<O> out;

        Relay(IAwait<O> out) {
            this.out = out;
        }

        @Override
        public void onSubscribe(IDisposable disposable) {
        }

        @Override
        public void onError(Throwable e) {
            out.onError(e);
        }
    }

    /**
     * The await handed to code outside the chain. Lets one outcome through, none after a cancel,
     * and ties the disposable of a task it awaits to the run.
     */
    private static final class Guard<T> implements IAwait<T> {
        private final Run run;
        private final IAwait<T> out;
        private final AtomicBoolean settled = new AtomicBoolean();

        Guard(Run run, IAwait<T> out) {
            this.run = run;
            this.out = out;
        }

        @Override
        public void onSubscribe(IDisposable disposable) {
            run.action(disposable::cancel);
        }

        @Override
        public void onSuccess(T value) {
            if (settled.compareAndSet(false, true) && !run.isCanceled()) {
                out.onSuccess(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (settled.compareAndSet(false, true) && !run.isCanceled()) {
                out.onError(e);
            }
        }

        /** Reports a throw as the outcome, or rethrows it if the outcome was already given. */
        void fail(Throwable e) {
            if (settled.get()) {
                Tasker.<RuntimeException>sneakyThrow(e);
            }
            onError(e);
        }
    }

    /** One await of a chain: cancelling it runs the undo actions that its steps registered. */
    private static final class Run implements IDisposable, ICancelHook {
        private List<Action0> onCancel = new ArrayList<>();

        synchronized boolean isCanceled() {
            return onCancel == null;
        }

        @Override
        public void action(Action0 action) {
            synchronized (this) {
                if (onCancel != null) {
                    onCancel.add(action);
                    return;
                }
            }
            action.call();
        }

        @Override
        public void cancel() {
            List<Action0> actions;
            synchronized (this) {
                actions = onCancel;
                onCancel = null;
            }
            if (actions != null) {
                for (Action0 action : actions) {
                    action.call();
                }
            }
        }
    }
}
