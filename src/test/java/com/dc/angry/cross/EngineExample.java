package com.dc.angry.cross;

import com.alibaba.fastjson.JSON;
import com.dc.angry.cross.platform.ILocalPlatform;
import com.dc.angry.cross.platform.IRemotePlatform;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.testing.Tasks;

import org.junit.Assert;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Plays the engine's part of the bridge: holds handles, calls Java by method name with string
 * arguments, passes its callbacks as references and records the calls Java makes on them.
 */
public class EngineExample implements IRemotePlatform {

    /** Java's calls on the engine's callbacks, as "ref.method[args]". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** What the engine's callbacks return. */
    public String answer;
    private final ILocalPlatform platform;
    private long lastCallback;

    public EngineExample() {
        UnityCrossAdapter.setRemotePlatform(this);
        platform = UnityCrossAdapter.getLocalPlatform();
    }

    public long root(Class<?> type) throws Exception {
        return UnityCrossAdapter.getBoundReference(type.getName());
    }

    public String call(long reference, String method, String... args) throws Throwable {
        return platform.invoke(reference, method, args);
    }

    public void release(long reference) {
        platform.unref(reference);
    }

    /** A new engine callback as it is passed to Java. */
    public String callback() {
        return "{\"__ref\":" + (++lastCallback) + "}";
    }

    @Override
    public String invoke(long reference, String methodName, String[] args) {
        calls.add(reference + "." + methodName + Arrays.toString(args));
        return answer;
    }

    /**
     * Calls method, which gives a task, and awaits it with a new callback, which Java is to call with
     * outcome ("onSuccess" or "onError"); that call.
     */
    public String await(String outcome, long reference, String method, String... args) throws Throwable {
        call(handle(call(reference, method, args)), "await", callback());
        String ref = lastCallback + ".";
        Predicate<String> ends = c -> c.startsWith(ref + "onSuccess[") || c.startsWith(ref + "onError[");
        Tasks.until(() -> calls.stream().anyMatch(ends));
        String end = calls.stream().filter(ends).findFirst().get();
        Assert.assertTrue(end, end.startsWith(ref + outcome + "["));
        return end;
    }

    /** The handle in a reference result. */
    public static long handle(String result) {
        return JSON.parseObject(result).getLongValue("__ref");
    }
}
