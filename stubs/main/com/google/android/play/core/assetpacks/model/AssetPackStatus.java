package com.google.android.play.core.assetpacks.model;

/**
 * Stand-in for Play asset delivery's pack status codes (com.google.android.play:asset-delivery is
 * not on Maven Central); the values are the library's.
 */
public final class AssetPackStatus {
    public static final int PENDING = 1;
    public static final int DOWNLOADING = 2;
    public static final int TRANSFERRING = 3;
    public static final int COMPLETED = 4;
    public static final int WAITING_FOR_WIFI = 7;
    public static final int NOT_INSTALLED = 8;

    private AssetPackStatus() {
    }
}
