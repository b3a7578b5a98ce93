package talribex.map;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

import talribex.Config;
import talribex.MapStyle;
import talribex.poi.Waypoints;
import talribex.structure.StructureLocator;
import talribex.structure.StructureMarkers;

/**
 * Client-side driver for the current world: owns the surface and layer {@link MapStore}s, schedules chunk scans from
 * the render distance, drives the automatic layer/surface switching, applies structure-search results and shares its
 * stores with the renderer. One instance per loaded level, replaced whenever the client level changes.
 */
public final class MapManager {

    /** Roof probe offsets in blocks around the player. */
    private static final int[][] ROOF_SAMPLES = { { 0, 0 }, { 2, 0 }, { -2, 0 }, { 0, 2 }, { 0, -2 } };

    @Nullable
    private static MapManager instance;

    @Nullable
    public static MapManager get() {
        return instance;
    }

    /** Creates, ticks or tears down the manager to match the current world. */
    public static void clientTick() {
        var level = Minecraft.getInstance().level;
        // Comparing by identity catches both a world change and a level swap; the old manager is
        // saved and dropped before a new one is built for the new level.
        if (instance != null && instance.level != level) {
            close();
        }
        // A null level leaves no manager, so every caller of get() must handle null between
        // worlds.
        if (instance == null && level != null) {
            instance = new MapManager(level);
        }
        if (instance != null) {
            instance.tick();
        }
    }

    /** Saves and disposes the current world's data, stopping the structure worker. */
    public static void close() {
        if (instance == null) {
            return;
        }
        instance.surface.close();
        instance.layer.close();
        instance.structures.save();
        instance.waypoints.save();
        instance = null;
        // The worker is cancelled only after both stores and the marker files are saved, so
        // pending writes finish before storage is flushed; results it already queued belong to
        // this world and are dropped, so the next world never applies them.
        StructureLocator.cancel();
        StructureLocator.RESULTS.clear();
        RegionStorage.flush();
    }

    /** Per-world, per-dimension cache directory: the singleplayer level name or the multiplayer server address. */
    private static Path cacheDirectory(ClientLevel level) {
        var minecraft = Minecraft.getInstance();
        String world;
        var integrated = minecraft.getSingleplayerServer();
        if (integrated != null) {
            // The folder name comes from the world save's directory name, so two worlds with the
            // same display name still get separate caches.
            world = "singleplayer/" + sanitize(
                    String.valueOf(integrated.getWorldPath(LevelResource.ROOT).normalize().getFileName()));
        } else {
            var server = minecraft.getCurrentServer();
            world = "multiplayer/" + sanitize(server != null ? server.ip : "unknown");
        }
        return FMLPaths.GAMEDIR.get()
                .resolve("talribex")
                .resolve(world)
                .resolve(sanitize(level.dimension().location().toString()));
    }

    private static String sanitize(String name) {
        // Any character outside letters, digits, dot, underscore and hyphen becomes an underscore,
        // e.g. "minecraft:the_nether" becomes "minecraft_the_nether" and "play.example:25565"
        // becomes "play.example_25565".
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private final ClientLevel level;
    private final MapStore surface;
    /**
     * The layer store has no disk storage: underground data lives only in memory and is rebuilt
     * after each floor change.
     */
    private final MapStore layer = new MapStore("layer", null, true);
    private final StructureMarkers structures;
    private final Waypoints waypoints;

    private final ChunkScanner scanner = new ChunkScanner();
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    /** {@code true} while underground content replaces the surface map. */
    private boolean layerView;
    private int coveredTicks;
    private int openTicks;
    private int ticks;
    @Nullable
    private MapStyle style;

    private MapManager(ClientLevel level) {
        this.level = level;
        var directory = cacheDirectory(level);
        this.surface = new MapStore("surface", new RegionStorage(directory), false);
        this.structures = new StructureMarkers(directory.resolve("structures.txt"));
        this.waypoints = new Waypoints(directory.resolve("waypoints.txt"));
    }

    public MapStore activeStore() {
        return layerView ? layer : surface;
    }

    public StructureMarkers structures() {
        return structures;
    }

    public Waypoints waypoints() {
        return waypoints;
    }

    @Nullable
    public MapStyle style() {
        return style;
    }

    private void tick() {
        var player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        ticks++;
        var current = MapStyle.get();
        // A style change invalidates every colour cell in both stores, because cached textures
        // were painted with the old palette.
        if (current != style) {
            style = current;
            surface.markAllDirty();
            layer.markAllDirty();
        }
        updateView(player);
        surface.pollLoads();
        // Every 10 ticks (half a second) newly loaded chunks are found; every 20 ticks the 5x5
        // chunks around the player are pushed to the front of the queue so nearby changes are
        // redrawn first.
        if (ticks % 10 == 0) {
            sweep(player);
        }
        if (ticks % 20 == 0) {
            var center = player.chunkPosition();
            for (int dz = -2; dz <= 2; dz++) {
                for (int dx = -2; dx <= 2; dx++) {
                    activeStore().enqueue(ChunkPos.asLong(center.x + dx, center.z + dz), true);
                }
            }
        }
        processQueues();
        tickStructures(player);
        // Every 600 ticks (30 seconds) markers and surface regions are saved and idle regions are
        // evicted; the layer store is never saved.
        if (ticks % 600 == 0) {
            structures.save();
            surface.saveDirty();
            surface.evictUnused();
            layer.evictUnused();
        }
    }

    /** Drives the async search: periodic requests, result intake and rate-limited discovery. */
    private void tickStructures(LocalPlayer player) {
        // The search needs the integrated server, so on multiplayer any running search is
        // cancelled every tick.
        if (!Config.get(Config.STRUCTURES_ENABLED) || Minecraft.getInstance().getSingleplayerServer() == null) {
            StructureLocator.cancel();
            return;
        }
        // The remainder 1 keeps requests out of the ticks that are multiples of 10 and 20, where
        // sweeps and discovery already run.
        if (ticks % 40 == 1) {
            StructureLocator.request(level.dimension(), player.blockPosition(), Config.get(Config.STRUCTURE_RADIUS));
        }
        StructureLocator.Found found;
        while ((found = StructureLocator.RESULTS.poll()) != null) {
            // Results are dropped when they belong to another dimension, since the worker may
            // finish after the player has changed dimension.
            if (found.dimension() == level.dimension()) {
                structures.apply(found);
            }
        }
        if (ticks % 10 == 0) {
            structures.updateDiscovery(
                    player.getX(), player.getEyeY(), player.getZ(), Config.get(Config.STRUCTURE_REVEAL_DISTANCE));
        }
    }

    /** Switches between surface and layer views according to the configured underground mode. */
    private void updateView(LocalPlayer player) {
        boolean wantLayer = switch (Config.get(Config.UNDERGROUND_MODE)) {
            case SURFACE_ONLY -> false;
            case ALWAYS -> true;
            // Ceiling dimensions always use the layer view; elsewhere, roof detection switches
            // only after the debounce delay.
            case AUTO -> level.dimensionType().hasCeiling() || debounceCovered(isCovered(player));
        };
        int feet = player.getBlockY();
        // Fall distance must not move the layer floor while the player is in the air.
        boolean grounded = player.onGround() || Math.abs(feet - layer.layerY) >= 2;
        // The layer is rebuilt when it is first entered, or when a grounded player's feet Y
        // differs from the current floor.
        if (wantLayer && (!layerView || grounded && feet != layer.layerY)) {
            // A floor change of at most 2 blocks, such as a step or a slab, keeps the existing
            // data and rescans over it; larger changes start from an empty store.
            boolean sameFloor = layerView && Math.abs(feet - layer.layerY) <= 2;
            if (sameFloor) {
                layer.resetScans();
                layer.markAllDirty();
            } else {
                layer.clear();
            }
            layer.layerY = feet;
            layer.layerDepth = Config.get(Config.LAYER_DEPTH);
            layerView = true;
            // The sweep runs straight away so the new layer fills this tick rather than waiting up
            // to 10 ticks.
            sweep(player);
        } else if (!wantLayer && layerView) {
            layerView = false;
        }
    }

    private boolean debounceCovered(boolean covered) {
        if (covered) {
            coveredTicks++;
            openTicks = 0;
        } else {
            openTicks++;
            coveredTicks = 0;
        }
        int delay = Config.get(Config.SWITCH_DELAY);
        // Hysteresis: the layer view stays while open-sky ticks are at most the delay, and is
        // entered only after the covered ticks exceed it. With a delay of 20, entering takes 21
        // covered ticks and leaving takes 21 open ticks.
        return layerView ? openTicks <= delay : coveredTicks > delay;
    }

    /**
     * A player is "under a layer" when at least three of five sample columns hold solid blocks within the configured
     * height above the eyes, the centre column included. Sampling stops at the hit, so open sky resolves on the first
     * cell.
     */
    private boolean isCovered(LocalPlayer player) {
        int eye = Mth.floor(player.getEyeY());
        int range = Config.get(Config.ROOF_CHECK_HEIGHT);
        // The top is clamped to the highest buildable Y, so a probe near the build limit never
        // reads past it.
        int top = Math.min(eye + range, level.getMaxBuildHeight() - 1);
        int hits = 0;
        for (int i = 0; i < ROOF_SAMPLES.length; i++) {
            int x = player.getBlockX() + ROOF_SAMPLES[i][0];
            int z = player.getBlockZ() + ROOF_SAMPLES[i][1];
            boolean hit = false;
            for (int y = eye + 1; y <= top && !hit; y++) {
                var state = level.getBlockState(pos.set(x, y, z));
                // Leaves and blocks without collision, such as grass or torches, do not count as a
                // roof, so walking under trees does not switch the view.
                hit = !state.isAir() && !state.is(BlockTags.LEAVES)
                        && !state.getCollisionShape(level, pos).isEmpty();
            }
            // A failed centre sample means open sky: no canopy can justify the layer.
            if (i == 0 && !hit) {
                return false;
            }
            if (hit) {
                hits++;
            }
        }
        // Three of five samples, with the centre one required, counts as covered: the centre plus
        // two edge samples is enough.
        return hits >= 3;
    }

    private boolean isLoaded(long key) {
        return level.getChunkSource().getChunk(ChunkPos.getX(key), ChunkPos.getZ(key), ChunkStatus.FULL, false)
                != null;
    }

    /** Finds loaded, full chunks inside the render distance that the scanned stores have not seen yet. */
    private void sweep(LocalPlayer player) {
        boolean scanSurface = !level.dimensionType().hasCeiling();
        if (layerView) {
            sweep(player, layer);
        }
        if (scanSurface) {
            sweep(player, surface);
        }
    }

    private void sweep(LocalPlayer player, MapStore store) {
        // Chunks that unloaded are forgotten here, so they are scanned again when they reload and
        // newer blocks are not missed.
        store.pruneScanned(this::isLoaded);
        var center = player.chunkPosition();
        // The extra ring of one chunk catches chunks loaded just outside the render distance;
        // isLoaded still filters out any that are not full.
        int radius = Minecraft.getInstance().options.getEffectiveRenderDistance() + 1;
        var found = new LongArrayList();
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                long key = ChunkPos.asLong(center.x + dx, center.z + dz);
                if (!store.scanned.contains(key) && !store.queued.contains(key) && isLoaded(key)) {
                    found.add(key);
                }
            }
        }
        // Nearest chunks are queued first, so the area around the player appears before the edges.
        found.sort((a, b) -> Integer.compare(distanceSq(a, center), distanceSq(b, center)));
        for (int i = 0; i < found.size(); i++) {
            store.enqueue(found.getLong(i), false);
        }
    }

    private static int distanceSq(long key, ChunkPos center) {
        int dx = ChunkPos.getX(key) - center.x;
        int dz = ChunkPos.getZ(key) - center.z;
        return dx * dx + dz * dz;
    }

    /** Scans queued chunks until the per-tick time budget is spent; the remainder waits for the next tick. */
    private void processQueues() {
        // The budget is in milliseconds and may be fractional; for example 2.5 ms gives a deadline
        // 2,500,000 ns away. The layer store and surface store share one deadline, so the layer
        // uses the time first.
        long deadline = System.nanoTime() + (long) (Config.get(Config.SCAN_BUDGET_MS) * 1_000_000);
        if (layerView) {
            drain(layer, deadline);
        }
        if (!level.dimensionType().hasCeiling()) {
            drain(surface, deadline);
        }
    }

    private void drain(MapStore store, long deadline) {
        while (!store.queue.isEmpty() && System.nanoTime() < deadline) {
            long key = store.queue.dequeueLong();
            // The key is removed from queued before the chunk is checked, so a chunk that unloaded
            // can be queued again later.
            store.queued.remove(key);
            var chunk = level.getChunkSource()
                    .getChunk(ChunkPos.getX(key), ChunkPos.getZ(key), ChunkStatus.FULL, false);
            if (chunk == null) {
                // Unloaded chunks are skipped without being marked scanned, so a later sweep
                // retries them.
                continue;
            }
            if (store.layered) {
                scanner.scanLayer(chunk, store, store.layerY, store.layerDepth);
            } else {
                scanner.scanSurface(chunk, store);
            }
            store.scanned.add(key);
        }
    }
}
