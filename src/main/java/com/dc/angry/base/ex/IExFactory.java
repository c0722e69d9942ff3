package com.dc.angry.base.ex;

/**
 * Makes one kind of exception, usually one enum constant per error code.
 */
public interface IExFactory<T extends Throwable> {
    /** subCode and subMsg carry the platform's own error details; any argument may be null. */
    T create(Throwable cause, Integer subCode, String subMsg);

    T create(Throwable cause);

    T create();
}
