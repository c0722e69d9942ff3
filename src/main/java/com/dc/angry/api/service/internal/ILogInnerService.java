package com.dc.angry.api.service.internal;

/**
 * The log service's own side: failures of the log machinery.
 */
public interface ILogInnerService {

    /** Reports a failure of the log service itself, such as an uncaught error on a log thread. */
    void internal(Throwable throwable);
}
