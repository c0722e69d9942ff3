package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Play asset delivery's location of an installed pack (library not on Maven Central).
 */
public class AssetPackLocation {
    /** Pack extracted into the app's files, the one storage method of this stand-in. */
    static final int STORAGE_FILES = 0;

    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public int packStorageMethod() {
        return STORAGE_FILES;
    }

    public String path() {
        return path;
    }

    public String assetsPath() {
        return path + "/assets";
    }

    @Override
    public String toString() {
        return path;
    }
}
