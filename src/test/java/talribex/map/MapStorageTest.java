/*
 * Exercises the disk side of the map: region files written on a tick schedule and read back in the
 * background, per-world and per-server folders, saving on leave, merging loaded columns into
 * scanned ones, and rejecting damaged files. The world-level tests advance TestHost ticks and then
 * call RegionStorage.flush() so that background reads and writes have finished before the file
 * system or the store is checked.
 */
package talribex.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talribex.TestHost;
import talribex.poi.MapPoints;
import talribex.poi.Waypoints;

class MapStorageTest {

    /**
     * Folder under the game directory where a singleplayer world's overworld regions and
     * waypoints.txt are kept.
     */
    private static Path folder(Path game) {
        return game.resolve("talribex/singleplayer/world/minecraft_overworld");
    }

    /** Scans the loaded chunks and lets the disk reads of their regions finish (a region still loading is not saved). */
    private static void scanAndSettle() {
        TestHost.tick(20);
        RegionStorage.flush();
        TestHost.tick(1);
    }

    /** Job 4: regions are saved every 600 ticks and load again, in the background, on return. */
    @Test
    void regionsAreSavedAndShownAgainBeforeTheChunksAreScanned(@TempDir Path game) {
        var world = TestHost.world(game, 64, 2);
        // 599 ticks are one short of the save interval, so even after flushing the writer no
        // region file exists yet.
        TestHost.tick(599);
        RegionStorage.flush();
        assertFalse(Files.exists(folder(game).resolve("r.0.0.smap")));
        // The 600th tick triggers the save; the loaded chunks also reach negative coordinates, so
        // region -1,-1 is written beside 0,0.
        TestHost.tick(1);
        RegionStorage.flush();
        assertTrue(Files.exists(folder(game).resolve("r.0.0.smap")));
        assertTrue(Files.exists(folder(game).resolve("r.-1.-1.smap")));
        TestHost.leave(world);

        // Back in the same world, with only the chunk at the origin loaded.
        world = TestHost.world(game, 64, 0);
        // The tick and frame start the background read of the saved region, flush waits for it,
        // and one more tick lets the store take it in.
        TestHost.tick(1);
        TestHost.frame(0, 0);
        RegionStorage.flush();
        TestHost.tick(1);
        // Block (20, -20) lies in chunk (1, -2), which is not loaded in this world, so ground at
        // height 64 there can only have come from the saved file.
        int packed = MapManager.get().activeStore().sample(20, -20);
        assertEquals(MapRegion.GROUND, SurfaceMapTest.type(packed));
        assertEquals(64, SurfaceMapTest.height(packed));
        TestHost.leave(world);
    }

    @Test
    void multiplayerMapsAreKeptPerServerAddress(@TempDir Path game) {
        var world = TestHost.world(game, 64, 0);
        // With no singleplayer server and a current server set, the folder is keyed by the server
        // address; the path below shows the colon before the port turned into an underscore.
        TestHost.MC.setSingleplayerServer(null);
        TestHost.MC.setCurrentServer(new ServerData("Friends", "play.example:25565"));
        scanAndSettle();
        TestHost.leave(world);
        assertTrue(Files.exists(game.resolve("talribex/multiplayer/play.example_25565/minecraft_overworld/r.0.0.smap")));
    }

    /** Job 15: leaving saves everything, waits for the writes, and logging out clears the waystone points. */
    @Test
    void leavingSavesRegionsAndWaypointsAndClearsPoints(@TempDir Path game) {
        var world = TestHost.world(game, 64, 1);
        scanAndSettle();
        MapManager.get().waypoints().add(new Waypoints.Waypoint("Camp", 3, 65, 4));
        MapPoints.put(new MapPoints.Point("w", "waystones:waystone", Component.literal("W"), Level.OVERWORLD, BlockPos.ZERO));
        TestHost.leave(world);
        // Leaving clears the manager instance and empties the shared MapPoints list.
        assertNull(MapManager.get());
        assertTrue(MapPoints.all().isEmpty());
        assertTrue(Files.exists(folder(game).resolve("r.0.0.smap")));
        // A fresh Waypoints reads the file directly, so this shows the leave itself wrote
        // waypoints.txt.
        assertEquals("Camp", new Waypoints(folder(game).resolve("waypoints.txt")).all().get(0).name());
    }

    @Test
    void loadedColumnsFillOnlyUnknownCells(@TempDir Path dir) throws Exception {
        var storage = new RegionStorage(dir);
        // 65536 cells per array, one per column of a region; every height is -12 so the signed low
        // half of a packed sample is checked after a file round trip.
        short[] heights = new short[65536];
        byte[] types = new byte[65536];
        Arrays.fill(heights, (short) -12);
        Arrays.fill(types, MapRegion.GROUND);
        storage.save(0, 0, heights, types, new byte[65536]);
        RegionStorage.flush();

        var store = new MapStore("surface", storage, false);
        // The WATER column is written before the load is polled, so when the file arrives this
        // cell is already known and must not be replaced.
        store.regionForWrite(0, 0).set(MapRegion.index(1, 1), MapRegion.WATER, 50, 3);
        RegionStorage.flush();
        store.pollLoads();
        // -12 is kept as 0xFFF4 in the low 16 bits, and the short cast in height() turns it back
        // into -12.
        assertEquals(-12, SurfaceMapTest.height(store.sample(0, 0)), "negative heights survive the file");
        assertEquals(MapRegion.WATER, SurfaceMapTest.type(store.sample(1, 1)), "a scanned column wins over the file");

        // A read that fails (here while the path is a directory) is not taken as a missing file, so the
        // file that is readable again later is not saved over with only the newly scanned columns.
        Path file = dir.resolve("r.1.0.smap");
        // A directory at the region's path makes the read fail, which is a different case from
        // finding no file.
        Files.createDirectory(file);
        store.regionForWrite(1, 0).set(MapRegion.index(1, 1), MapRegion.WATER, 50, 3);
        RegionStorage.flush();
        // Polling takes in the failed load; the region now holds only the one scanned column while
        // the file's contents stay unknown.
        store.pollLoads();
        // The directory is replaced by a full region file, as if the file had become readable
        // again.
        Files.delete(file);
        storage.save(1, 0, heights, types, new byte[65536]);
        RegionStorage.flush();
        byte[] explored = Files.readAllBytes(file);
        store.saveDirty();
        RegionStorage.flush();
        // The file is byte-for-byte unchanged, so saveDirty did not write the partly scanned
        // region over it.
        assertArrayEquals(explored, Files.readAllBytes(file));
    }

    @Test
    void badOrTruncatedFilesAreIgnored(@TempDir Path dir) throws Exception {
        var storage = new RegionStorage(dir);
        // Three files that fail in different ways: bytes that are not a gzip stream, a stream
        // whose data stops after a short block, and one whose leading int differs from the one in
        // the second file.
        Files.write(dir.resolve("r.0.0.smap"), new byte[] {1, 2, 3});
        try (var out = new java.io.DataOutputStream(new GZIPOutputStream(Files.newOutputStream(dir.resolve("r.1.0.smap"))))) {
            out.writeInt(1396789328);
            out.writeInt(1);
            out.write(new byte[1000]);
        }
        try (var out = new java.io.DataOutputStream(new GZIPOutputStream(Files.newOutputStream(dir.resolve("r.2.0.smap"))))) {
            out.writeInt(1234);
            out.writeInt(1);
        }
        // Each load completes with null instead of an exception, so a damaged file reads as no
        // saved region.
        assertNull(storage.load(0, 0).join());
        assertNull(storage.load(1, 0).join());
        assertNull(storage.load(2, 0).join());
    }
}
