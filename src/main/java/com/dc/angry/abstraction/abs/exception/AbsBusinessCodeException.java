/*
 * Defines a runtime exception that carries an integer business code and a user-facing message. The
 * message passed to the superclass is the text prefixed with "[code:N]". Throwables are collected
 * separately from Throwable's own suppressed list, and takeSuppressedErrors drains the collected
 * list.
 */
package com.dc.angry.abstraction.abs.exception;

import com.dc.angry.base.ex.IBusinessCodeException;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBusinessCodeException extends RuntimeException implements IBusinessCodeException {
    /**
     * Only the synchronized methods touch this list, so adding and draining do not interleave
     * across threads.
     */
    private final List<Throwable> mSuppressedExceptions = new ArrayList<>();

    private final Integer code;
    private final String userMessage;

    public AbsBusinessCodeException(Integer code) {
        this(code, null);
    }

    public AbsBusinessCodeException(Integer code, String message) {
        this(code, message, null);
    }

    /**
     * 抑制ex
     * 收集被抑制的异常，跳过null和自身
     *
     * @param ex ex参数
     */
    public synchronized void addAllSuppressException(List<Throwable> ex) {
        if (ex == null) {
            return;
        }
        // Any throwable raised while iterating the given list ends the collection silently.
        // Elements added before that point are kept.
        try {
            for (Throwable e : ex) {
                if (e == null || e == this) {
                    continue;
                }
                mSuppressedExceptions.add(e);
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public String getUserMessage() {
        return userMessage;
    }

    public synchronized List<Throwable> takeSuppressedErrors() {
        // Copies the list and then clears it, so each collected exception is returned once. A
        // second call with nothing added returns an empty list.
        ArrayList<Throwable> throwables = new ArrayList<>(mSuppressedExceptions);
        mSuppressedExceptions.clear();
        return throwables;
    }

    @Override
    public String toString() {
        // getLocalizedMessage returns the prefixed message. For example, code 1001 with message
        // "x" gives "...[code: 1001, message: [code:1001]x]".
        return getClass().getName() + "[code: " + getCode() + ", message: " + getLocalizedMessage() + "]";
    }

    public AbsBusinessCodeException(Integer code, String message, Throwable t) {
        // String concatenation turns null into text, so code 1001 with a null message becomes
        // "[code:1001]null", while userMessage stays null.
        super("[code:" +code+ "]" + message, t);
        this.code = code;
        this.userMessage = message;
    }
}
