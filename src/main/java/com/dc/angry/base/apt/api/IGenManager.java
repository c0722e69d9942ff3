package com.dc.angry.base.apt.api;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A generated module registry: the group keys of its service types and the providers of its
 * services.
 */
public interface IGenManager {

    /** Service type to group key ("" or absent means the default group). */
    Map<Type, String> getServiceDefines();

    IGenProvider[] getServiceProviders();
}
