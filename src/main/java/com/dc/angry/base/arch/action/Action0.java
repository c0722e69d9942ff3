package com.dc.angry.base.arch.action;

/**
 * An action with no arguments and no result.
 */
@FunctionalInterface
public interface Action0 {
    void call();
}
