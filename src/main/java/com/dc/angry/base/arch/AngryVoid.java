package com.dc.angry.base.arch;

/**
 * The value of a task that has no result. There is only the one shared instance.
 */
public final class AngryVoid {
    public static final AngryVoid instance = new AngryVoid();

    private AngryVoid() {
    }

    @Override
    public String toString() {
        return "AngryVoid";
    }
}
