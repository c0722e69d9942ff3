package com.dc.angry.base.arch.func;

/**
 * A function of two arguments. The result type R comes first, then the argument types in order.
 */
@FunctionalInterface
public interface Func2<R, T1, T2> {
    R call(T1 t1, T2 t2);
}
