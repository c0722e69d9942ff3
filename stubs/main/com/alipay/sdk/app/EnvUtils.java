/*
 * STAND-IN for the Alipay SDK's EnvUtils (com.alipay.sdk.app), which no registry here serves:
 * keeps the environment that was set. Not the real SDK.
 */
package com.alipay.sdk.app;

/**
 * The Alipay environment (online or sandbox).
 */
public class EnvUtils {

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
