package com.dc.angry.cross.platform;

/**
 * The engine side as Java calls it: the engine's objects passed in as references, methods by
 * name, arguments and result as strings. The engine sets it in UnityCrossAdapter.
 */
public interface IRemotePlatform {

    /** Calls the named method on the engine object held under the handle; void gives null. */
    String invoke(long reference, String methodName, String[] args);
}
