/*
 * Drives the switch between the surface map and the underground floor layer: roof detection with a
 * delay in AUTO mode, the forced modes, ceiling dimensions, and when the floor height follows the
 * player. Config values and TestHost.dimensionType are static and shared between tests, so each
 * test changes them freely and resetSettings restores the defaults.
 */
package talribex.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talribex.Config;
import talribex.TestHost;
import talribex.render.MapRenderer;

class UndergroundTest {

    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    /**
     * Runs after every test because the config and dimension type outlive a test;
     * forcedModesAndCeilingDimensions also calls it before building its second world.
     */
    @AfterEach
    void resetSettings() {
        Config.UNDERGROUND_MODE.set(Config.UndergroundMode.AUTO);
        Config.SWITCH_DELAY.set(10);
        TestHost.dimensionType = new DimensionType(false, -64, 384);
    }

    /**
     * True when the store being drawn is the layered, underground one.
     */
    private static boolean layered() {
        return MapManager.get().activeStore().isLayered();
    }

    /** Job 3: in AUTO mode a roof held past the switch delay turns the map to the floor layer, open sky turns it back. */
    @Test
    void roofPastTheDelaySwitchesToTheFloorLayerAndBack(@TempDir Path dir) {
        var world = TestHost.world(dir, 64, 2);
        // A stone roof at 70 over the player at the origin, a pillar at (6,6) rising through the
        // layer height, and water at 8..9 for the layer's fluid.
        world.fill(-3, 70, -3, 3, 70, 3, STONE);
        world.fill(6, 65, 6, 6, 80, 6, STONE);
        world.fill(8, 63, 8, 9, 64, 9, Blocks.WATER.defaultBlockState());
        // Ten ticks under the roof only equal the delay; the eleventh switches.
        TestHost.tick(10);
        assertFalse(layered(), "the default delay is 10 ticks");
        TestHost.tick(1);
        assertTrue(layered());
        var store = MapManager.get().activeStore();
        // The layer sits at the player's feet, y 65, one block above the ground at 64.
        assertEquals("LEVEL Y65", MapRenderer.layerLabel(store));
        // One more tick lets the new layer store scan before it is sampled.
        TestHost.tick(1);
        assertEquals(MapRegion.GROUND, SurfaceMapTest.type(store.sample(5, 5)));
        assertEquals(64, SurfaceMapTest.height(store.sample(5, 5)));
        assertEquals(MapRegion.WALL, SurfaceMapTest.type(store.sample(6, 6)));
        assertEquals(MapRegion.WATER, SurfaceMapTest.type(store.sample(8, 8)));

        // Removing the roof runs the same delay the other way: ten ticks stay layered and the
        // eleventh returns to SURFACE.
        world.fill(-3, 70, -3, 3, 70, 3, Blocks.AIR.defaultBlockState());
        TestHost.tick(10);
        assertTrue(layered());
        TestHost.tick(1);
        assertEquals("SURFACE", MapRenderer.layerLabel(MapManager.get().activeStore()));
        TestHost.leave(world);
    }

    @Test
    void roofNeedsThreeOfFiveProbesWithTheCentreAndIgnoresLeaves(@TempDir Path dir) {
        var world = TestHost.world(dir, 64, 1);
        // With no delay, each tick's roof check decides the mode at once.
        Config.SWITCH_DELAY.set(0);
        TestHost.tick(1);
        // The four edge probes at (+-2, 0) and (0, +-2) covered, the centre open.
        world.fill(-2, 70, -2, 2, 70, 2, STONE);
        world.set(0, 70, 0, Blocks.AIR.defaultBlockState());
        TestHost.tick(1);
        assertFalse(layered());
        // The centre and two edge probes.
        world.fill(-2, 70, -2, 2, 70, 2, Blocks.AIR.defaultBlockState());
        // Stone from (-2,0) to (0,0) covers the centre and west probes, and the higher block at
        // (0,75,2) covers the south one, giving 3 of 5 with the centre.
        world.fill(-2, 70, 0, 0, 70, 0, STONE);
        world.set(0, 75, 2, STONE);
        TestHost.tick(1);
        assertTrue(layered());
        // The centre and one edge probe only.
        world.set(0, 75, 2, Blocks.AIR.defaultBlockState());
        TestHost.tick(1);
        assertFalse(layered());
        // A canopy of leaves is no roof.
        world.fill(-2, 70, -2, 2, 70, 2, Blocks.OAK_LEAVES.defaultBlockState());
        TestHost.tick(1);
        assertFalse(layered());
        TestHost.leave(world);
    }

    @Test
    void forcedModesAndCeilingDimensions(@TempDir Path dir) {
        var world = TestHost.world(dir, 64, 1);
        Config.UNDERGROUND_MODE.set(Config.UndergroundMode.ALWAYS);
        // ALWAYS switches on the first tick, without waiting out the default 10-tick delay.
        TestHost.tick(1);
        assertTrue(layered());
        world.fill(-3, 70, -3, 3, 70, 3, STONE);
        Config.UNDERGROUND_MODE.set(Config.UndergroundMode.SURFACE_ONLY);
        // SURFACE_ONLY ignores the roof even after 30 ticks, well past the delay.
        TestHost.tick(30);
        assertFalse(layered());
        TestHost.leave(world);

        resetSettings();
        // This dimension type is built with true as its first argument and a 0..128 range, and the
        // assertion below treats it as having a ceiling.
        TestHost.dimensionType = new DimensionType(true, 0, 128);
        world = TestHost.world(dir, 64, 1);
        TestHost.tick(1);
        assertTrue(layered(), "a dimension with a ceiling always shows layers");
        TestHost.leave(world);
    }

    @Test
    void floorMovesOnlyWithAGroundedPlayerOrAFarMove(@TempDir Path dir) {
        var world = TestHost.world(dir, 64, 1);
        Config.UNDERGROUND_MODE.set(Config.UndergroundMode.ALWAYS);
        TestHost.tick(1);
        var store = MapManager.get().activeStore();
        world.player().setOnGround(false);
        // One block up while airborne, as in a jump, leaves the floor at 65.
        world.player().setPos(0.5, 66, 0.5);
        TestHost.tick(1);
        assertEquals(65, store.layerY(), "a jump does not move the floor");
        // Two blocks above the floor move it, even off the ground.
        world.player().setPos(0.5, 67, 0.5);
        TestHost.tick(1);
        assertEquals(67, store.layerY(), "two blocks up does, even in the air");
        world.player().setOnGround(true);
        // On the ground, a single block down is enough to move the floor to 66.
        world.player().setPos(0.5, 66, 0.5);
        TestHost.tick(1);
        assertEquals(66, store.layerY());
        TestHost.leave(world);
    }
}
