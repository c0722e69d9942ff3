package com.dc.angry.base.arch.func;

/**
 * A function of one argument. The result type R comes first, so Func1&lt;String, Integer&gt; maps
 * an Integer to a String.
 */
@FunctionalInterface
public interface Func1<R, T> {
    R call(T t);
}
