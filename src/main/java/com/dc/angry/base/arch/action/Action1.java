package com.dc.angry.base.arch.action;

/**
 * An action with one argument and no result.
 */
@FunctionalInterface
public interface Action1<T> {
    void call(T t);
}
