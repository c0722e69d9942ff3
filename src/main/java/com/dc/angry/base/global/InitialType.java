package com.dc.angry.base.global;

/**
 * When a service instance is made: JUST makes it at start with the others.
 */
public enum InitialType {
    JUST
}
