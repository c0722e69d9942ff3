package com.dc.angry.cross.platform;

/**
 * The Java side as the engine calls it: objects by reference handle, methods by name, arguments
 * and result as strings.
 */
public interface ILocalPlatform {

    /** Calls the named method on the object held under the handle; a void method gives null. */
    String invoke(long reference, String methodName, String[] args) throws Throwable;

    /** Releases the handle. */
    void unref(long reference);
}
