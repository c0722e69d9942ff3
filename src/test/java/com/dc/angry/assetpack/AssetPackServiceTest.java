/*
 * Exercises the asset pack service the app registers under the external name "AssetPackService",
 * against a Play asset pack factory that packs are offered to by name. One test offers a pack,
 * fetches it while recording progress, reads its state, asset location and pack locations, then
 * removes it; the other fetches a pack that was never offered.
 */
package com.dc.angry.assetpack;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.assetpack.IAssetPackService.AngryAssetLocation;
import com.dc.angry.assetpack.IAssetPackService.AngryPackState;
import com.dc.angry.assetpack.IAssetPackService.AngryPackStates;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.testing.Tasks;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Play asset packs through the running app's AssetPackService, found by its external name.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPackServiceTest {

    /**
     * The service comes from the running app's registry by its external name and is cast to the
     * interface, so the test uses the same instance the app does.
     */
    private final IAssetPackService packs =
            (IAssetPackService) ServiceFinderProxy.findService(ExternalApiMapper.get("AssetPackService"));

    @Test
    public void fetchesWithProgressThenLocatesAndRemoves() throws Throwable {
        byte[] map = "level two".getBytes();
        // Offers pack "level2" with a single asset whose bytes are those of "level two"; the total
        // size, bytes downloaded and asset size below are all checked against this array's length.
        AssetPackManagerFactory.offer("level2", Map.of("maps/a.bin", map));
        List<AngryPackState> updates = new ArrayList<>();

        // The fetch result reports PENDING with the full total size, while progress reaches the
        // listener: the first update is DOWNLOADING and the last is COMPLETED with every byte
        // counted.
        AngryPackStates fetched = Tasks.await(packs.fetch(List.of("level2"), updates::add));
        assertEquals(map.length, fetched.getTotalSize());
        assertEquals(AssetPackStatus.PENDING, fetched.getPackStates().get("level2").getStatus());
        assertEquals(AssetPackStatus.DOWNLOADING, updates.get(0).getStatus());
        AngryPackState last = updates.get(updates.size() - 1);
        assertEquals(AssetPackStatus.COMPLETED, last.getStatus());
        assertEquals(map.length, last.getBytesDownloaded());

        AngryPackStates now = Tasks.await(packs.getPackStates(List.of("level2")));
        assertEquals(AssetPackStatus.COMPLETED, now.getPackStates().get("level2").getStatus());
        AngryAssetLocation asset = packs.getAssetLocation("level2", "maps/a.bin");
        // The asset location points at a real file whose content equals the offered bytes.
        assertArrayEquals(map, Files.readAllBytes(new File(asset.getPath()).toPath()));
        assertEquals(map.length, (long) asset.getSize());
        assertTrue(packs.getPackLocations().containsKey("level2"));

        Tasks.await(packs.removePack("level2"));
        // After removal, both lookups still return location objects, but with a null path, rather
        // than failing.
        assertNull(packs.getPackLocation("level2").getPath());
        assertNull(packs.getAssetLocation("level2", "maps/a.bin").getPath());
    }

    @Test
    public void packNotOnTheStoreFailsTheFetch() {
        // A pack never offered fails the fetch task with IllegalArgumentException; the progress
        // listener does nothing because no progress is expected.
        assertTrue(Tasks.error(packs.fetch(List.of("missing"), state -> { })) instanceof IllegalArgumentException);
    }
}
