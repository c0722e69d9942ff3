package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play asset delivery's manager (library not on Maven Central): the calls the SDK makes.
 */
public interface AssetPackManager {

    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);

    Task<AssetPackStates> fetch(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<Integer> showCellularDataConfirmation(Activity activity);

    AssetPackLocation getPackLocation(String packName);

    AssetLocation getAssetLocation(String packName, String assetPath);

    Map<String, AssetPackLocation> getPackLocations();

    Task<Void> removePack(String packName);
}
