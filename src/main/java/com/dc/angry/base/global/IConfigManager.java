package com.dc.angry.base.global;

/**
 * Reads one section of the SDK config, handed to each service's load action.
 */
public interface IConfigManager {

    /** Parses the section into cls; "" or a missing section gives an empty object or null. */
    <T> T read(String section, Class<T> cls);
}
