package com.dc.angry.base.arch.func;

/**
 * A function with no arguments. The result type R comes first.
 */
@FunctionalInterface
public interface Func0<R> {
    R call();
}
