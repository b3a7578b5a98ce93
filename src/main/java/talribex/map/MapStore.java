package talribex.map;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.LongPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

import talribex.MapStyle;
import talribex.TalriBex;

/**
 * One explored-area store: the surface data of the current dimension or the layer data of the current floor. Owns
 * regions, scan bookkeeping and the asynchronous load pipeline.
 */
public final class MapStore {

    /** Regions untouched for this long are saved and evicted from memory. */
    private static final long EVICT_AFTER_MS = 60_000;

    private final String name;
    @Nullable
    private final RegionStorage storage;
    private final Long2ObjectOpenHashMap<MapRegion> regions = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet missing = new LongOpenHashSet();
    private final ConcurrentLinkedQueue<Loaded> loaded = new ConcurrentLinkedQueue<>();

    final LongOpenHashSet scanned = new LongOpenHashSet();
    final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
    final LongOpenHashSet queued = new LongOpenHashSet();
    final boolean layered;
    int layerY;
    int layerDepth = 16;

    MapStore(String name, @Nullable RegionStorage storage, boolean layered) {
        this.name = name;
        this.storage = storage;
        this.layered = layered;
    }

    public boolean isLayered() {
        return layered;
    }

    /** Floor height of the active layer. */
    public int layerY() {
        return layerY;
    }

    /** Region at the given region coordinates, or {@code null} when not in memory. */
    @Nullable
    MapRegion region(int rx, int rz) {
        return regions.get(MapRegion.key(rx, rz));
    }

    /** Region for writing, created and disk-loaded on demand. */
    MapRegion regionForWrite(int rx, int rz) {
        long key = MapRegion.key(rx, rz);
        var region = regions.get(key);
        if (region == null) {
            region = new MapRegion(rx, rz);
            regions.put(key, region);
            // Keys in missing are known to have no file, so a new region there skips the disk read
            // and starts empty.
            if (storage != null && !missing.contains(key)) {
                requestLoad(region, key);
            }
        }
        region.lastUsed = System.currentTimeMillis();
        return region;
    }

    /** Region for rendering, creating an entry (and starting an async disk load) only when a file exists. */
    @Nullable
    public MapRegion regionForRender(int rx, int rz) {
        long key = MapRegion.key(rx, rz);
        var region = regions.get(key);
        if (region == null && storage != null && !missing.contains(key)) {
            if (storage.exists(rx, rz)) {
                region = new MapRegion(rx, rz);
                regions.put(key, region);
                requestLoad(region, key);
            } else {
                missing.add(key);
            }
        }
        if (region != null) {
            region.lastUsed = System.currentTimeMillis();
        }
        return region;
    }

    private void requestLoad(MapRegion region, long key) {
        region.loading = true;
        // Completion may run on a storage thread, so results only pass through the concurrent
        // queue and are applied in pollLoads on the client thread. A failed read is not delivered,
        // so the region stays loading and is never saved over the file it could not read.
        storage.load(region.rx, region.rz).thenAccept(data -> loaded.add(new Loaded(key, data)));
    }

    /** Packed column data at a block position; absent regions report {@code 0} ("no data"). */
    public int sample(int x, int z) {
        var region = regions.get(MapRegion.key(x >> MapRegion.SHIFT, z >> MapRegion.SHIFT));
        return region == null ? 0 : region.packed(MapRegion.index(x & MapRegion.MASK, z & MapRegion.MASK));
    }

    /** Marks the colour cells of a just-changed chunk and its eight neighbours as dirty. */
    void markChunkChanged(int cx, int cz) {
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                int x = cx + dx;
                int z = cz + dz;
                var region = region(x >> 4, z >> 4);
                if (region != null) {
                    // Chunks map to colour cells one to one, since 16 cells of 16 blocks make a
                    // region. x>>4 is the region and x&15 the cell, e.g. chunk 17 is cell 1 of
                    // region 1.
                    region.dirtyCells.set((z & 15) * MapRegion.CELLS + (x & 15));
                }
            }
        }
    }

    void markAllDirty() {
        for (var region : regions.values()) {
            region.markAllDirty();
        }
    }

    void enqueue(long chunk, boolean urgent) {
        // Duplicates are ignored, so an urgent request for a chunk that is already queued does not
        // move it to the front.
        if (!queued.add(chunk)) {
            return;
        }
        if (urgent) {
            queue.enqueueFirst(chunk);
        } else {
            queue.enqueue(chunk);
        }
    }

    /** Forgets all scan bookkeeping for this store; results are re-scanned and overwrite stale cells. */
    void resetScans() {
        scanned.clear();
        queue.clear();
        queued.clear();
    }

    /** Drops scanned-set entries whose chunks are no longer loaded. */
    void pruneScanned(LongPredicate stillLoaded) {
        var it = scanned.iterator();
        while (it.hasNext()) {
            if (!stillLoaded.test(it.nextLong())) {
                it.remove();
            }
        }
    }

    // Rendering.

    /** Lazily creates the region texture and recolours its dirty cells; returns the texture id to draw. */
    public ResourceLocation prepareTexture(MapRegion region, MapStyle style) {
        if (region.texture == null) {
            region.texture = new DynamicTexture(MapRegion.SIZE, MapRegion.SIZE, false);
            region.textureId = TalriBex.id(
                    "map/" + name + "/" + region.rx + "_" + region.rz);
            Minecraft.getInstance().getTextureManager().register(region.textureId, region.texture);
            // A new texture has no pixels yet, so every cell must be painted before the first
            // upload.
            region.markAllDirty();
        }
        if (!region.dirtyCells.isEmpty()) {
            var colorizer = new MapColorizer(this, style);
            for (int cell = region.dirtyCells.nextSetBit(0); cell >= 0;
                    cell = region.dirtyCells.nextSetBit(cell + 1)) {
                colorizer.colorCell(region, cell % MapRegion.CELLS, cell / MapRegion.CELLS, region.texture.getPixels());
            }
            region.dirtyCells.clear();
            region.texture.upload();
        }
        return region.textureId;
    }

    // Storage lifecycle.

    /** Applies finished async loads on the client thread; loaded columns only fill cells that are still unknown. */
    void pollLoads() {
        Loaded entry;
        while ((entry = loaded.poll()) != null) {
            var region = regions.get(entry.key);
            // The region may have been evicted, replaced or closed while the read was in flight.
            if (region == null || !region.loading) {
                continue;
            }
            region.loading = false;
            if (entry.data == null) {
                missing.add(entry.key);
                continue;
            }
            for (int i = 0; i < region.types.length; i++) {
                // Only cells that are still unknown are filled, so columns scanned before the read
                // finished win over older disk data.
                if (region.types[i] == MapRegion.UNKNOWN && entry.data.types()[i] != MapRegion.UNKNOWN) {
                    region.types[i] = entry.data.types()[i];
                    region.heights[i] = entry.data.heights()[i];
                    region.extra[i] = entry.data.extra()[i];
                    region.hasData = true;
                }
            }
            region.markAllDirty();
            // Neighbour regions are redrawn too, since colouring an edge cell can depend on
            // columns across the border.
            for (int[] offset : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
                var neighbor = region(region.rx + offset[0], region.rz + offset[1]);
                if (neighbor != null) {
                    neighbor.markAllDirty();
                }
            }
        }
    }

    void saveDirty() {
        if (storage == null) {
            return;
        }
        for (var region : regions.values()) {
            save(region);
        }
    }

    private void save(MapRegion region) {
        // Regions still loading are not saved, so a partial in-memory state cannot overwrite a
        // fuller file on disk.
        if (storage == null || !region.unsaved || region.loading || !region.hasData) {
            return;
        }
        region.unsaved = false;
        // Once saved, the region has a file, so later render lookups should try loading it again.
        missing.remove(MapRegion.key(region.rx, region.rz));
        storage.save(region.rx, region.rz, region.heights, region.types, region.extra);
    }

    /** Persists and releases regions idle for {@value EVICT_AFTER_MS} ms. */
    void evictUnused() {
        long now = System.currentTimeMillis();
        var it = regions.values().iterator();
        while (it.hasNext()) {
            var region = it.next();
            // Regions still loading are kept, so the finished read finds them in pollLoads.
            if (region.loading || now - region.lastUsed < EVICT_AFTER_MS) {
                continue;
            }
            save(region);
            releaseTexture(region);
            it.remove();
        }
    }

    /** Drops all regions and bookkeeping; pending async loads are discarded when they complete. */
    void clear() {
        for (var region : regions.values()) {
            releaseTexture(region);
        }
        regions.clear();
        resetScans();
    }

    void close() {
        saveDirty();
        clear();
    }

    private static void releaseTexture(MapRegion region) {
        if (region.textureId != null) {
            Minecraft.getInstance().getTextureManager().release(region.textureId);
        }
        region.texture = null;
        region.textureId = null;
    }

    static long chunkKey(int cx, int cz) {
        return ChunkPos.asLong(cx, cz);
    }

    /** A finished disk read; {@code null} data marks the region as missing. */
    private record Loaded(long key, @Nullable RegionStorage.Data data) {}
}
