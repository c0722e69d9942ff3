/*
 * Hands out handles for objects that cross to the engine. ref stores each object with its type
 * under the next counter value, get looks it up, and unRef drops it, so a released handle is never
 * given out again.
 */
package com.dc.angry.cross.reference;

import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives each object that crosses a handle of its own, counting from 1; 0 is never a handle.
 */
public class NativeReferenceManager implements INativeReferenceManager {

    private final AtomicLong last = new AtomicLong();
    private final Map<Long, IConverter.ToEngineData> references = new ConcurrentHashMap<>();

    @Override
    public long ref(IType type, Object obj) {
        // The atomic increment gives concurrent callers distinct handles.
        long reference = last.incrementAndGet();
        references.put(reference, new IConverter.ToEngineData(type, obj));
        return reference;
    }

    @Override
    public IConverter.ToEngineData get(long reference) {
        // Null for a handle that was released or never given.
        return references.get(reference);
    }

    @Override
    public void unRef(long reference) {
        // Removing an unknown or already released handle does nothing.
        references.remove(reference);
    }
}
