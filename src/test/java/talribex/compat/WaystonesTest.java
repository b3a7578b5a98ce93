/*
 * Covers the Waystones integration. Balm's list, update and remove events become map points that
 * are shown or hidden on the minimap and the fullscreen map. The WaystoneShapes reload listener
 * reads per-block outline boxes from a resource pack and rotates them by facing. It hands them to
 * the block's getShape through WaystoneBlockMixin.
 */
package talribex.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneTypes;
import net.blay09.mods.waystones.api.event.WaystoneRemoveReceivedEvent;
import net.blay09.mods.waystones.api.event.WaystoneUpdateReceivedEvent;
import net.blay09.mods.waystones.api.event.WaystonesListReceivedEvent;
import net.blay09.mods.waystones.block.WaystoneBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import talribex.Config;
import talribex.TestHost;
import talribex.mixin.WaystoneBlockMixin;
import talribex.poi.MapPoints;
import talribex.render.FullscreenMapScreen;

class WaystonesTest {

    /**
     * The id fixes both the UUID, new UUID(0, id), and the position, x = id × 10 at y 65, z 0 in
     * the overworld. Events for the same id therefore refer to the same waystone.
     */
    private static Waystone waystone(int id, ResourceLocation type, String name, boolean valid, boolean isTransient) {
        return new Waystone(new UUID(0, id), type, Component.literal(name), Level.OVERWORLD, new BlockPos(id * 10, 65, 0), valid, isTransient);
    }

    /**
     * Sorted, so assertions do not rest on the order MapPoints keeps.
     */
    private static List<String> names() {
        return MapPoints.all().stream().map(p -> p.name().getString()).sorted().toList();
    }

    /** Job 12: Balm's waystone events become map points per type, drawn on both maps. */
    @Test
    void waystoneEventsBecomeMapPointsPerType(@TempDir Path dir) {
        var world = TestHost.world(dir, 64, 1);
        var events = Balm.getEvents();
        // Of this WAYSTONE list only Hilltop survives: Passing is transient, Broken is not valid,
        // and Feather is of the twinbound feather type.
        events.fireEvent(new WaystonesListReceivedEvent(WaystoneTypes.WAYSTONE, List.of(
                waystone(1, WaystoneTypes.WAYSTONE, "Hilltop", true, false), waystone(2, WaystoneTypes.WAYSTONE, "Passing", true, true),
                waystone(3, WaystoneTypes.WAYSTONE, "Broken", false, false), waystone(4, WaystoneTypes.TWINBOUND_FEATHER, "Feather", true, false))));
        // A list of a second type adds to the points rather than replacing the first list's.
        events.fireEvent(new WaystonesListReceivedEvent(WaystoneTypes.SHARESTONE, List.of(waystone(5, WaystoneTypes.SHARESTONE, "Shared", true, false))));
        assertEquals(List.of("Hilltop", "Shared"), names());

        TestHost.tick(20);
        // The trailing space makes the prefix match this sprite name exactly and not longer names
        // that begin with it.
        assertTrue(TestHost.drew(TestHost.frame(-1, -1), "sprite talribex:mapelements/waystone "));
        TestHost.MC.setScreen(new FullscreenMapScreen());
        assertTrue(TestHost.drew(TestHost.frame(-1, -1), "text \"Hilltop\""));
        TestHost.MC.setScreen(null);
        Config.SHOW_WAYSTONES.set(false);
        assertFalse(TestHost.drew(TestHost.frame(-1, -1), "sprite talribex:mapelements/waystone "));

        // An update can both drop a known waystone, here Hilltop turning transient, and add an
        // unknown one, here New.
        events.fireEvent(new WaystoneUpdateReceivedEvent(waystone(1, WaystoneTypes.WAYSTONE, "Hilltop", true, true)));
        events.fireEvent(new WaystoneUpdateReceivedEvent(waystone(6, WaystoneTypes.WAYSTONE, "New", true, false)));
        assertEquals(List.of("New", "Shared"), names(), "one turned transient drops off");
        // Removal is keyed by type and UUID.
        events.fireEvent(new WaystoneRemoveReceivedEvent(WaystoneTypes.WAYSTONE, new UUID(0, 6)));
        assertEquals(List.of("Shared"), names());
        // Again is added by an update. The empty WAYSTONE list then clears it along with every
        // other waystone-type point, while the sharestone Shared stays.
        events.fireEvent(new WaystoneUpdateReceivedEvent(waystone(7, WaystoneTypes.WAYSTONE, "Again", true, false)));
        events.fireEvent(new WaystonesListReceivedEvent(WaystoneTypes.WAYSTONE, List.of()));
        assertEquals(List.of("Shared"), names(), "a list replaces its own type only");
        TestHost.leave(world);
    }

    /**
     * A Waystones block state with the given horizontal facing and lower or upper half.
     */
    private static BlockState state(Direction facing, DoubleBlockHalf half) {
        return WaystoneBlock.WAYSTONE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, half);
    }

    /**
     * A box given in sixteenths of a block, the unit the expected outlines are written in.
     */
    private static AABB pixels(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Job 13: with the built-in pack the listed blocks get outlines per facing and half, which the mixin hands on. */
    @Test
    void builtInPackGivesWaystoneOutlinesThroughTheMixin() throws Exception {
        TestHost.start();
        // Reloads against the shared resources that hold the built-in pack. Other tests here
        // reload WaystoneShapes with other packs, and its shapes are read through static calls.
        TestHost.reloadListeners.forEach(listener -> listener.reload(TestHost.resources));
        var lower = state(Direction.EAST, DoubleBlockHalf.LOWER);
        VoxelShape outline = WaystoneShapes.outline(lower);
        // The east lower half gives two boxes: a base 14 pixels wide and 3 high, then a column 10
        // wide up to the top.
        assertEquals(List.of(pixels(1, 0, 1, 15, 3, 15), pixels(3, 3, 3, 13, 16, 13)), outline.toAabbs());
        assertEquals(List.of(pixels(3, 0, 3, 13, 14, 13), pixels(2, 14, 2, 14, 16, 14)),
                WaystoneShapes.outline(state(Direction.WEST, DoubleBlockHalf.UPPER)).toAabbs());
        assertNull(WaystoneShapes.outline(Blocks.STONE.defaultBlockState()));
        assertTrue(WaystoneShapes.skipOcclusion(lower));

        // The handler is private and carries the talribex$ prefix, so it is fetched by reflection
        // and made accessible.
        var handler = WaystoneBlockMixin.class.getDeclaredMethod("talribex$outline", BlockState.class, BlockGetter.class, BlockPos.class,
                CollisionContext.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // An anonymous subclass gives an instance to invoke the handler on.
        var mixin = new WaystoneBlockMixin() {};
        // Cancellable, so the handler can set a return value in place of the block's own shape.
        var cir = new CallbackInfoReturnable<VoxelShape>("getShape", true);
        // A non-empty collision context gets the outline, the same object that outline returned
        // above.
        handler.invoke(mixin, lower, null, BlockPos.ZERO, new CollisionContext() {}, cir);
        assertSame(outline, cir.getReturnValue());
        var plain = new CallbackInfoReturnable<VoxelShape>("getShape", true);
        handler.invoke(mixin, lower, null, BlockPos.ZERO, CollisionContext.empty(), plain);
        assertFalse(plain.isCancelled(), "queries without a context keep the block's own shape");

        // Without the pack there is no file and no outline.
        new WaystoneShapes().reload(new ResourceManager());
        assertFalse(WaystoneShapes.isPackActive());
        assertNull(WaystoneShapes.outline(lower));
    }

    @Test
    void boxesGivenForNorthAreRotatedPerFacingAndABadFileTurnsShapesOff() {
        TestHost.start();
        var resources = new ResourceManager();
        // This test pack gives boxes for the north facing only, and the reload rotates them for
        // each other facing.
        resources.enablePack("testpacks/rotated/");
        new WaystoneShapes().reload(resources);
        // The north box spans x 2..6, z 0..4. South turns it 180°: x → 16 − x and z → 16 − z give
        // x 10..14, z 12..16. West takes x' = z and z' = 16 − x, giving x 0..4, z 10..14. East
        // takes x' = 16 − z and z' = x, giving x 12..16, z 2..6.
        assertEquals(List.of(pixels(2, 0, 0, 6, 16, 4)), WaystoneShapes.outline(state(Direction.NORTH, DoubleBlockHalf.LOWER)).toAabbs());
        assertEquals(List.of(pixels(10, 0, 12, 14, 16, 16)), WaystoneShapes.outline(state(Direction.SOUTH, DoubleBlockHalf.LOWER)).toAabbs());
        assertEquals(List.of(pixels(0, 0, 10, 4, 16, 14)), WaystoneShapes.outline(state(Direction.WEST, DoubleBlockHalf.LOWER)).toAabbs());
        assertEquals(List.of(pixels(12, 0, 2, 16, 16, 6)), WaystoneShapes.outline(state(Direction.EAST, DoubleBlockHalf.LOWER)).toAabbs());
        assertTrue(WaystoneShapes.outline(state(Direction.EAST, DoubleBlockHalf.UPPER)).isEmpty(), "an empty list gives empty shapes");
        assertFalse(WaystoneShapes.skipOcclusion(state(Direction.EAST, DoubleBlockHalf.UPPER)), "occludes defaults to true");

        // The bad pack is enabled on top of the rotated one, and the reload then reports the pack
        // inactive even though the rotated pack is still enabled.
        resources.enablePack("testpacks/bad/");
        new WaystoneShapes().reload(resources);
        assertFalse(WaystoneShapes.isPackActive());
    }
}
