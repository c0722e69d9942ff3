package com.dc.angry.cross.bean;

/**
 * A reference as it crosses in JSON: {"__ref":id}.
 */
public class NativeRefObject {
    public long __ref;
}
