package com.dc.angry.base.arch;

/**
 * A result that carries either a value or an error. Either field may be null; nothing checks
 * that exactly one is set.
 */
public class Try<V, E> {
    public final V val;
    public final E err;

    public Try(V val, E err) {
        this.val = val;
        this.err = err;
    }
}
