package com.dc.angry.base.arch.manager;

/**
 * An AbstractAwaitManager with the default replacement error.
 */
public class DefaultAwaitManager<T> extends AbstractAwaitManager<T> {
}
