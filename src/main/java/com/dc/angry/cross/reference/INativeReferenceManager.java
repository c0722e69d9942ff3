package com.dc.angry.cross.reference;

import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;

/**
 * Holds the Java objects the engine has handles on.
 */
public interface INativeReferenceManager {

    /** Holds obj, seen as type, under a new handle. */
    long ref(IType type, Object obj);

    /** The object held under the handle, or null. */
    IConverter.ToEngineData get(long reference);

    /** Releases the handle. */
    void unRef(long reference);
}
