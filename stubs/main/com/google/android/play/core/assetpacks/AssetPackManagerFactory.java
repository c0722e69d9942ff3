/*
 * Keeps the offered packs in one static map shared by every Manager. A pack counts as installed
 * exactly when files/assetpacks/<pack>/1 is a folder.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play asset delivery (com.google.android.play:asset-delivery is not on Maven
 * Central): a plain manager over the packs its store offers. fetch downloads a pack in posted
 * steps (pending, downloading, transferring, completed), telling the listeners each one, into
 * files/assetpacks/&lt;pack&gt;/1; a pack the store does not offer fails the request.
 */
public final class AssetPackManagerFactory {

    private static final Map<String, Map<String, byte[]>> STORE = new ConcurrentHashMap<>();

    private AssetPackManagerFactory() {
    }

    /** Publishes a pack (asset path to content) on the stand-in store, as a release on Play would. */
    public static void offer(String packName, Map<String, byte[]> assets) {
        STORE.put(packName, assets);
    }

    public static AssetPackManager getInstance(Context context) {
        return new Manager(context.getApplicationContext());
    }

    private static final class Manager implements AssetPackManager {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

        Manager(Context context) {
            this.context = context;
        }

        @Override
        public void registerListener(AssetPackStateUpdateListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(AssetPackStateUpdateListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Task<AssetPackStates> fetch(List<String> packNames) {
            return states(packNames, true);
        }

        @Override
        public Task<AssetPackStates> getPackStates(List<String> packNames) {
            return states(packNames, false);
        }

        /** The states of the packs; with download, a pack not yet installed starts downloading. */
        private Task<AssetPackStates> states(List<String> packNames, boolean download) {
            Map<String, AssetPackState> states = new HashMap<>();
            long total = 0;
            for (String name : packNames) {
                Map<String, byte[]> assets = STORE.get(name);
                if (assets == null) {
                    return Tasks.forException(new IllegalArgumentException("asset pack not available: " + name));
                }
                long size = 0;
                for (byte[] content : assets.values()) {
                    size += content.length;
                }
                total += size;
                if (getPackLocation(name) != null) {
                    states.put(name, new AssetPackState(name, AssetPackStatus.COMPLETED, 0, size, size, 100));
                } else if (download) {
                    states.put(name, new AssetPackState(name, AssetPackStatus.PENDING, 0, 0, size, 0));
                    download(name, assets, size);
                } else {
                    states.put(name, new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, 0, 0, size, 0));
                }
            }
            return Tasks.forResult(new AssetPackStates(total, states));
        }

        private void download(String name, Map<String, byte[]> assets, long size) {
            // Unlike Play, which downloads in a background service, this stub posts made-up
            // progress and the file writes to the main looper at once. Listeners therefore see
            // DOWNLOADING (half, then all of the size), TRANSFERRING, then COMPLETED after the
            // files exist, and only when the main looper runs.
            update(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, size / 2, size, 0));
            update(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, size, size, 0));
            update(new AssetPackState(name, AssetPackStatus.TRANSFERRING, 0, size, size, 50));
            handler.post(() -> {
                File dir = new File(packDir(name), "1/assets");
                for (Map.Entry<String, byte[]> asset : assets.entrySet()) {
                    File file = new File(dir, asset.getKey());
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(asset.getValue());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            });
            update(new AssetPackState(name, AssetPackStatus.COMPLETED, 0, size, size, 100));
        }

        private void update(AssetPackState state) {
            handler.post(() -> {
                for (AssetPackStateUpdateListener listener : listeners) {
                    listener.onStateUpdate(state);
                }
            });
        }

        private File packDir(String name) {
            return new File(context.getFilesDir(), "assetpacks/" + name);
        }

        @Override
        public Task<Integer> showCellularDataConfirmation(Activity activity) {
            // Unlike Play, which shows a dialog and resolves with the user's choice, this stub
            // shows nothing and answers RESULT_OK at once.
            return Tasks.forResult(Activity.RESULT_OK);
        }

        @Override
        public AssetPackLocation getPackLocation(String packName) {
            File root = new File(packDir(packName), "1");
            return root.isDirectory() ? new AssetPackLocation(root.getPath()) : null;
        }

        @Override
        public AssetLocation getAssetLocation(String packName, String assetPath) {
            AssetPackLocation location = getPackLocation(packName);
            File file = location == null ? null : new File(location.assetsPath(), assetPath);
            return file != null && file.isFile() ? new AssetLocation(file.getPath(), 0, file.length()) : null;
        }

        @Override
        public Map<String, AssetPackLocation> getPackLocations() {
            Map<String, AssetPackLocation> locations = new HashMap<>();
            for (String name : STORE.keySet()) {
                AssetPackLocation location = getPackLocation(name);
                if (location != null) {
                    locations.put(name, location);
                }
            }
            return locations;
        }

        @Override
        public Task<Void> removePack(String packName) {
            delete(packDir(packName));
            return Tasks.forResult(null);
        }

        private static void delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            file.delete();
        }
    }
}
