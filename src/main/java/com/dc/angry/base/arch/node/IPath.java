package com.dc.angry.base.arch.node;

/**
 * A path of string segments read one at a time through a cursor.
 */
public interface IPath {
    /** The segment at the cursor; the cursor then moves on by one. */
    String next();

    boolean hasNext();

    /** Moves the cursor back to the first segment. */
    void reset();

    /** A copy of all segments, whatever the cursor. */
    String[] toArray();

    /** A new path of the segments before the cursor. */
    IPath leftOfCursor();

    /** A new path with elem added at the end; this path is not changed. */
    IPath concat(String elem);

    /** A path with the same segments and its cursor at the start. */
    IPath myClone();

    /** True when this path is a prefix of pa, or equal to it. */
    boolean lte(IPath pa);
}
