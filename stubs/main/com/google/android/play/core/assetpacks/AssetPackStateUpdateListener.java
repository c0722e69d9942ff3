package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Play asset delivery's state listener (library not on Maven Central).
 */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
