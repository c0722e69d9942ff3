package com.dc.angry.base.arch.action;

/**
 * An action with two arguments and no result.
 */
@FunctionalInterface
public interface Action2<T1, T2> {
    void call(T1 t1, T2 t2);
}
