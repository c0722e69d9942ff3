package com.dc.angry.base.arch.func;

/**
 * A function of three arguments. The result type R comes first, then the argument types in order.
 */
@FunctionalInterface
public interface Func3<R, T1, T2, T3> {
    R call(T1 t1, T2 t2, T3 t3);
}
