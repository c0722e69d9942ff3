/*
 * Holds one pack's state in final fields from a package-private constructor, unlike the library's
 * AssetPackState, which is abstract.
 */
package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Play asset delivery's state of one pack (library not on Maven Central).
 */
public class AssetPackState {
    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final int transferProgressPercentage;

    AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, int transferProgressPercentage) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.transferProgressPercentage = transferProgressPercentage;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return errorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public int transferProgressPercentage() {
        return transferProgressPercentage;
    }

    @Override
    public String toString() {
        return name + ": status " + status + ", " + bytesDownloaded + "/" + totalBytesToDownload;
    }
}
