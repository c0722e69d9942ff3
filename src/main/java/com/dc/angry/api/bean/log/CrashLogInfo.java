package com.dc.angry.api.bean.log;

/**
 * A crash report: its kind, the stack text and the versions it happened in.
 */
public class CrashLogInfo extends AbsLogInfo {
    public CrashType crash_type;
    public String stack_msg;
    public String crash_app_version_name;
    public String crash_app_version_code;
    public String crash_sdk_version;

    /** java for a Java crash, so for a native one. */
    public enum CrashType {
        java,
        so
    }
}
