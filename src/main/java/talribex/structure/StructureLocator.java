package talribex.structure;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

import talribex.Config;

/**
 * Finds registered structures around a requested position. Time-budgeted work runs on the server
 * tick: candidate start chunks are gathered from each structure set's placement, each candidate is
 * asked whether it is a structure chunk, and the set's entries are checked for a present start.
 *
 * Found structures are reported first without a bounding box; every 20 ticks, reported structures
 * whose chunks are loaded are re-reported with their real box, or as removed if no valid start is
 * there.
 */
public final class StructureLocator {

    /** A located structure. removed=true with box=null means no valid start was found in its loaded chunk. */
    public record Found(
        ResourceKey<Level> dimension,
        ResourceLocation id,
        int chunkX,
        int chunkZ,
        @Nullable BoundingBox box,
        boolean removed
    ) {}

    private record Request(ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius) {}

    private record Candidate(StructureSet set, ChunkPos pos) {}

    /** Reported without a box; re-resolved with the real box once its chunk is loaded. */
    private record Pending(ResourceLocation id, Structure structure, ChunkPos pos) {}

    /** Found and removed structures, for consumers to drain. */
    public static final ConcurrentLinkedQueue<Found> RESULTS = new ConcurrentLinkedQueue<>();

    /** Main-thread time budget for structure checks per tick. */
    private static final long BUDGET_NANOS = 2_000_000;

    /**
     * Written by any thread through request() and cancel(), read once per tick into a local so one
     * tick sees a single consistent request.
     */
    private static volatile Request request;
    /**
     * Identity of the last server seen; a different instance discards all per-server state.
     */
    private static MinecraftServer server;
    private static ResourceKey<Level> dimension;
    private static int lastChunkX;
    private static int lastChunkZ;
    private static int lastRadius;
    /**
     * False forces a full candidate scan on the next tick, set by clearState() and after a
     * dimension change.
     */
    private static boolean gathered;
    /** Chunk positions already queued per set, so none is queued twice. */
    private static final Map<StructureSet, LongOpenHashSet> checked = new IdentityHashMap<>();
    /**
     * Candidates waiting for a structure check, drained within the per-tick time budget.
     */
    private static final ArrayDeque<Candidate> queue = new ArrayDeque<>();
    /**
     * Structures reported without a box, retried by refine() until their chunk is loaded.
     */
    private static final List<Pending> unrefined = new ArrayList<>();
    private static int ticks;

    private StructureLocator() {}

    /**
     * Example: x=100, radiusBlocks=40 gives chunk 6 and radius 2; radiusBlocks=10 still gives a
     * radius of 1.
     */
    public static void request(ResourceKey<Level> dim, BlockPos pos, int radiusBlocks) {
        // Block coordinates to chunk coordinates; the radius is at least one chunk.
        request = new Request(dim, pos.getX() >> 4, pos.getZ() >> 4, Math.max(1, radiusBlocks >> 4));
    }

    /**
     * Stops further scanning and checking; queued candidates and unrefined entries are kept until
     * the next clearState().
     */
    public static void cancel() {
        request = null;
    }

    /**
     * Runs on the server thread after each tick, so the queue, the checked sets and the unrefined
     * list are only touched here.
     */
    public static void serverTick(ServerTickEvent.Post event) {
        MinecraftServer s = event.getServer();
        if (s != server) {
            server = s;
            clearState();
        }
        Request r = request;
        if (r == null) {
            return;
        }
        ServerLevel level = s.getLevel(r.dimension);
        if (level == null) {
            return;
        }
        // Reference comparison works because dimension keys are interned; a new dimension starts
        // from empty state.
        if (r.dimension != dimension) {
            clearState();
            dimension = r.dimension;
        }

        // Rescan candidates when the request moves a few chunks or the radius changes.
        if (!gathered || Math.abs(r.chunkX - lastChunkX) >= 4 || Math.abs(r.chunkZ - lastChunkZ) >= 4 || r.radius != lastRadius) {
            // Position and radius are recorded before gathering, so small moves under four chunks
            // reuse the existing queue.
            gathered = true;
            lastChunkX = r.chunkX;
            lastChunkZ = r.chunkZ;
            lastRadius = r.radius;
            gather(level, r);
        }

        // The deadline is checked before each candidate, so one check may overrun it, but at least
        // one candidate runs per tick.
        long deadline = System.nanoTime() + BUDGET_NANOS;
        while (!queue.isEmpty() && System.nanoTime() < deadline) {
            check(level, queue.poll());
        }

        // The refine pass runs every 20 ticks whether or not a request is active.
        if (++ticks % 20 == 0) {
            refine(level);
        }
    }

    private static void clearState() {
        checked.clear();
        queue.clear();
        unrefined.clear();
        gathered = false;
    }

    /** Collects every possible structure-start chunk in range of the request, from each set's grid. */
    private static void gather(ServerLevel level, Request r) {
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        long seed = state.getLevelSeed();
        for (Holder<StructureSet> holder : state.possibleStructureSets()) {
            StructureSet set = holder.value();
            LongOpenHashSet done = checked.computeIfAbsent(set, k -> new LongOpenHashSet());
            if (set.placement() instanceof RandomSpreadStructurePlacement spread) {
                int spacing = spread.spacing();
                // floorDiv keeps negative coordinates on the right grid cell: with spacing 32,
                // chunk -1 is in cell -1, not 0.
                for (int gx = Math.floorDiv(r.chunkX - r.radius, spacing); gx <= Math.floorDiv(r.chunkX + r.radius, spacing); gx++) {
                    for (int gz = Math.floorDiv(r.chunkZ - r.radius, spacing); gz <= Math.floorDiv(r.chunkZ + r.radius, spacing); gz++) {
                        // Each grid cell yields one potential start chunk, possibly outside the
                        // circle; consider() filters by distance.
                        consider(set, done, spread.getPotentialStructureChunk(seed, gx * spacing, gz * spacing), r);
                    }
                }
            } else if (set.placement() instanceof ConcentricRingsStructurePlacement rings) {
                List<ChunkPos> positions = state.getRingPositionsFor(rings);
                if (positions == null) {
                    continue; // no ring positions available yet; retried on the next scan
                }
                for (ChunkPos pos : positions) {
                    consider(set, done, pos, r);
                }
            }
        }
    }

    private static void consider(StructureSet set, LongOpenHashSet done, ChunkPos pos, Request r) {
        int dx = pos.x - r.chunkX;
        int dz = pos.z - r.chunkZ;
        // Circular range in chunk units; with radius 2, a candidate at offset (2,1) gives 5 > 4
        // and is skipped.
        if (dx * dx + dz * dz > r.radius * r.radius) {
            return;
        }
        // The set's position set only grows until clearState(), so a rescan after moving queues
        // only new positions.
        if (done.add(pos.toLong())) {
            queue.add(new Candidate(set, pos));
        }
    }

    private static void check(ServerLevel level, Candidate c) {
        StructurePlacement placement = c.set.placement();
        // Cheap placement test first; it rejects chunks where this set cannot start before any
        // start lookup.
        if (!placement.isStructureChunk(level.getChunkSource().getGeneratorState(), c.pos.x, c.pos.z)) {
            return;
        }
        StructureManager manager = level.structureManager();
        for (StructureSet.StructureSelectionEntry entry : c.set.structures()) {
            Structure structure = entry.structure().value();
            ResourceLocation id = level.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(structure);
            if (id == null || Config.isStructureHidden(id)) { // cheap before the start check
                continue;
            }
            // Only a definite absence skips; other results are reported and confirmed or removed
            // later by refine().
            if (manager.checkStructurePresence(c.pos, structure, placement, false) == StructureCheckResult.START_NOT_PRESENT) {
                continue;
            }
            RESULTS.add(new Found(dimension, id, c.pos.x, c.pos.z, null, false));
            unrefined.add(new Pending(id, structure, c.pos));
            // Only the first matching entry of a set is reported for a chunk.
            return;
        }
    }

    /** Resolves the true box of reported structures once their chunks are loaded. */
    private static void refine(ServerLevel level) {
        Iterator<Pending> it = unrefined.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            // getChunkNow only returns already loaded chunks and never loads one; unloaded entries
            // stay for a later pass.
            LevelChunk chunk = level.getChunkSource().getChunkNow(p.pos.x, p.pos.z);
            if (chunk == null) {
                continue;
            }
            // Removed before the lookup, so each pending entry produces exactly one refined or
            // removed result.
            it.remove();
            StructureStart start = chunk.getStartForStructure(p.structure);
            boolean valid = start != null && start.isValid(); // false = no valid start in this chunk
            RESULTS.add(new Found(dimension, p.id, p.pos.x, p.pos.z, valid ? start.getBoundingBox() : null, !valid));
        }
    }
}
