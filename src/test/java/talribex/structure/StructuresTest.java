/*
 * Checks the structure markers end to end. The integrated server's locator searches the world's
 * structure sets, and its results become markers. A marker is refined to a structure start's box,
 * or dropped when its chunk loads without a start, and refined markers are revealed once the
 * player is close. The tests also cover config-hidden ids, results queued at leaving that must not
 * reach the next world, a remote server getting no search, and saving and reloading the marker
 * file with a malformed line skipped. The first two tests drive the game through TestHost ticks
 * and read MapManager; the last two call Config and StructureMarkers directly.
 */
package talribex.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talribex.Config;
import talribex.TestHost;
import talribex.map.MapManager;

class StructuresTest {

    /**
     * Used both to register the village structure and to check every marker's id, so the two must
     * stay the same value.
     */
    private static final ResourceLocation VILLAGE = ResourceLocation.withDefaultNamespace("village_plains");

    /**
     * Wraps one structure with weight 1 in a random-spread set; the salt is passed through so the
     * two sets built below get their own placements.
     */
    private static StructureSet set(Structure structure, int salt) {
        return new StructureSet(List.of(new StructureSet.StructureSelectionEntry(Holder.direct(structure), 1)),
                new RandomSpreadStructurePlacement(4, 1, salt));
    }

    /** Job 11: the integrated server's structure sets are searched; markers are refined or dropped and revealed up close. */
    @Test
    void structuresAreFoundRefinedDroppedAndRevealed(@TempDir Path dir) {
        var village = new Structure();
        // Registered below as minecraft:mineshaft, an id Config hides, so no marker for it may
        // appear.
        var mineshaft = new Structure();
        var villages = set(village, 99);
        // Seed 7 here must match the seed used below to predict the village's chunk, or the
        // planted start would sit where the search never looks.
        var generator = new ChunkGeneratorStructureState(7, List.of(Holder.direct(villages), Holder.direct(set(mineshaft, 5))), Map.of());
        var world = TestHost.world(dir, 64, 2, generator);
        var registry = world.registries().<Structure>registryOrThrow(Registries.STRUCTURE);
        registry.register(VILLAGE, village);
        registry.register(ResourceLocation.withDefaultNamespace("mineshaft"), mineshaft);
        // Set before any tick so the first search already uses this radius.
        Config.STRUCTURE_RADIUS.set(64);
        // The potential village chunk for region (0,0) under seed 7, which is the chunk the search
        // should report for this set.
        ChunkPos start = ((RandomSpreadStructurePlacement) villages.placement()).getPotentialStructureChunk(7, 0, 0);
        // A 10 by 11 by 10 block box anchored at the chunk's minimum corner; the refined marker is
        // expected at its x midpoint rounded down, minX + 4.
        var box = new BoundingBox(start.getMinBlockX(), 100, start.getMinBlockZ(), start.getMinBlockX() + 9, 110, start.getMinBlockZ() + 9);
        // The start goes into the server-side chunk, so refining has to read the server's level
        // rather than the client's.
        world.server().getLevel(Level.OVERWORLD).getChunkSource().getChunkNow(start.x, start.z)
                .setStartForStructure(village, new StructureStart(village, start, box));
        TestHost.tick(40);

        // A live view: the removal checked further down shows up in this same collection without
        // calling all() again.
        var markers = MapManager.get().structures().all();
        assertTrue(markers.stream().allMatch(m -> m.id.equals(VILLAGE)), "mineshafts are hidden");
        var found = markers.stream().filter(m -> m.refined).toList();
        // Exactly one marker is refined, the one whose chunk holds the planted start.
        assertEquals(1, found.size());
        assertEquals(box.minX() + 4, found.get(0).x());
        // Not yet revealed, because the player has not been moved near the box.
        assertFalse(found.get(0).discovered());
        // The others lie in chunks not loaded yet, so they wait as '?' until their chunk loads without a start.
        var waiting = markers.stream().filter(m -> !m.refined).toList();
        assertFalse(waiting.isEmpty());
        // Every waiting marker is more than 2 chunks out on x or z; for example, chunk (3, -1)
        // gives max(3, 1) = 3.
        assertTrue(waiting.stream().allMatch(m -> Math.max(Math.abs(m.chunkX), Math.abs(m.chunkZ)) > 2));
        var empty = waiting.get(0);
        // A fresh chunk with no structure start is loaded at the waiting marker's position, which
        // should make the next ticks drop that marker.
        world.level().loadChunk(new LevelChunk(world.level(), new ChunkPos(empty.chunkX, empty.chunkZ)));
        TestHost.tick(40);
        assertFalse(markers.contains(empty));

        // Puts the player at the box's corner in x and z, 10 blocks below its bottom at y 100,
        // close enough to reveal it.
        world.player().setPos(box.minX(), 90, box.minZ());
        TestHost.tick(10);
        assertTrue(found.get(0).discovered());
        // The name comes from the id's path, with underscores turned into spaces and each word
        // capitalised, as village_plains shows.
        assertEquals("Village Plains", found.get(0).name());
        // Leaving writes the markers to a per-world, per-dimension file under the game directory.
        TestHost.leave(world);
        assertTrue(Files.exists(dir.resolve("talribex/singleplayer/world/minecraft_overworld/structures.txt")));

        // On a server there is no search.
        world = TestHost.world(dir, 64, 2, generator);
        // With no integrated server the client acts as if it is on a remote server, so no search
        // may run and the marker list must stay empty.
        TestHost.MC.setSingleplayerServer(null);
        TestHost.tick(60);
        assertTrue(MapManager.get().structures().all().isEmpty());
        TestHost.leave(world);
    }

    /** Results the server queued on the last tick before leaving never reach the next world's markers or file. */
    @Test
    void resultsQueuedWhenLeavingDoNotReachTheNextWorld(@TempDir Path dir) throws Exception {
        var village = new Structure();
        var generator = new ChunkGeneratorStructureState(7, List.of(Holder.direct(set(village, 99))), Map.of());
        var world = TestHost.world(dir.resolve("left"), 64, 2, generator);
        world.registries().<Structure>registryOrThrow(Registries.STRUCTURE).register(VILLAGE, village);
        Config.STRUCTURE_RADIUS.set(64);
        // A single tick lets the server queue results before the client has taken any of them.
        TestHost.tick(1);
        assertFalse(StructureLocator.RESULTS.isEmpty(), "the server found structures the client has not taken yet");
        TestHost.leave(world);

        var next = dir.resolve("next");
        // This world has no structure generator, so any marker seen in it could only come from the
        // previous world's queue.
        world = TestHost.world(next, 64, 2);
        TestHost.tick(40);
        assertTrue(MapManager.get().structures().all().isEmpty());
        TestHost.leave(world);
        var file = next.resolve("talribex/singleplayer/world/minecraft_overworld/structures.txt");
        // Passes whether no file was written or the file is empty.
        assertTrue(!Files.exists(file) || Files.readAllLines(file).isEmpty());
    }

    @Test
    void hiddenIdsMatchExactlyOrByPrefix() {
        assertTrue(Config.isStructureHidden(ResourceLocation.withDefaultNamespace("mineshaft")));
        // Matched by prefix: mineshaft_mesa is hidden through the mineshaft entry.
        assertTrue(Config.isStructureHidden(ResourceLocation.withDefaultNamespace("mineshaft_mesa")));
        assertTrue(Config.isStructureHidden(ResourceLocation.withDefaultNamespace("buried_treasure")));
        // buried_treasure_2 is not hidden although buried_treasure is, so prefix matching does not
        // apply to every hidden id.
        assertFalse(Config.isStructureHidden(ResourceLocation.withDefaultNamespace("buried_treasure_2")));
        // The namespace counts too: the same path under another namespace stays visible.
        assertFalse(Config.isStructureHidden(ResourceLocation.fromNamespaceAndPath("other", "mineshaft")));
    }

    @Test
    void markersRefineOnceAreRemovedAndRevealedOnlyWhenRefined(@TempDir Path dir) throws Exception {
        var file = dir.resolve("structures.txt");
        // Works on the file directly, with no game running, so only StructureMarkers' own rules
        // are tested.
        var markers = new StructureMarkers(file);
        var id = ResourceLocation.fromNamespaceAndPath("wastelanders", "wasteland_crashsite");
        // An unrefined marker for chunk (2, 3): the box is null and the last flag is false.
        markers.apply(new StructureLocator.Found(Level.OVERWORLD, id, 2, 3, null, false));
        var marker = markers.all().iterator().next();
        markers.updateDiscovery(marker.x(), 0, marker.z(), 100);
        assertFalse(marker.discovered(), "an unrefined marker is never revealed");
        // The first box for the chunk refines the marker; the second is ignored, and x = 35 is the
        // midpoint of 30..40.
        markers.apply(new StructureLocator.Found(Level.OVERWORLD, id, 2, 3, new BoundingBox(30, 60, 50, 40, 70, 60), false));
        markers.apply(new StructureLocator.Found(Level.OVERWORLD, id, 2, 3, new BoundingBox(0, 0, 0, 1, 1, 1), false));
        assertEquals(35, marker.x(), "the first box wins");
        // x 35 and z 55 lie inside the box, so only height decides. The box's top block is y 70,
        // which ends at y 71. From y 96 that is 25 blocks, outside radius 24; from y 95 it is 24,
        // which counts.
        markers.updateDiscovery(35, 96, 55, 24);
        assertFalse(marker.discovered(), "height counts: 25 blocks above the box");
        markers.updateDiscovery(35, 95, 55, 24);
        assertTrue(marker.discovered());
        assertEquals("Wasteland Crashsite", marker.name());
        // A second, unrefined marker for chunk (9, 9), so two markers are saved.
        markers.apply(new StructureLocator.Found(Level.OVERWORLD, id, 9, 9, null, false));
        markers.save();

        // A line with too few fields; loading must skip it and still keep the two saved markers.
        Files.writeString(file, Files.readString(file) + "minecraft:broken 1 2 3\n");
        var loaded = new StructureMarkers(file);
        assertEquals(2, loaded.all().size());
        // The refined marker comes back first and keeps its x, its refined flag and its discovered
        // flag across save and load.
        var back = loaded.all().iterator().next();
        assertEquals(35, back.x());
        assertTrue(back.discovered() && back.refined);
        // The same chunk with a null box and the flag set to true removes the unrefined (9, 9)
        // marker, leaving only the refined one.
        loaded.apply(new StructureLocator.Found(Level.OVERWORLD, id, 9, 9, null, true));
        assertEquals(1, loaded.all().size());
    }
}
