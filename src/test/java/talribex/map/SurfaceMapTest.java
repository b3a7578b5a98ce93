/*
 * Checks how loaded chunks become map cells. One test runs a full scan on client ticks and paints
 * the result into a region texture. The others call ChunkScanner directly on hand-built chunks to
 * test the surface rules and the underground layer rules. Samples are packed ints, read back
 * through the type and height helpers here, which other tests in the package also use.
 */
package talribex.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.nio.file.Path;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.FastColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talribex.MapStyle;
import talribex.TalriBex;
import talribex.TestHost;

class SurfaceMapTest {

    /**
     * Cell type sits in the top 8 bits of a packed sample; bits 16..23 hold the fluid depth, which
     * the tests below read inline.
     */
    static int type(int packed) {
        return packed >>> 24;
    }

    /**
     * Height is the low 16 bits taken as a signed short, so a low half of 0xFFF4 gives -12 and
     * heights below zero survive.
     */
    static int height(int packed) {
        return (short) packed;
    }

    /** Job 2: the surface map is scanned from loaded chunks on client ticks and painted from the palette. */
    @Test
    void ticksScanLoadedChunksAndPaintTheRegionTexture(@TempDir Path dir) {
        // Water fills x,z 4..7 up to 64, lava sits at (10,10), a leaf hangs above the ground at
        // (0,12), and column (14,14) is cleared down to -64 so it holds no solid block.
        var world = TestHost.world(dir, 64, 2);
        world.fill(4, 62, 4, 7, 64, 7, Blocks.WATER.defaultBlockState());
        world.set(10, 64, 10, Blocks.LAVA.defaultBlockState());
        world.set(0, 70, 12, Blocks.OAK_LEAVES.defaultBlockState());
        world.fill(14, -64, 14, 14, 64, 14, Blocks.AIR.defaultBlockState());
        // Thirty ticks let the scan cover the loaded chunks; the frame then paints the region
        // texture from the store.
        TestHost.tick(30);
        TestHost.frame(0, 0);

        var store = MapManager.get().activeStore();
        assertEquals(MapRegion.GROUND, type(store.sample(20, 20)));
        assertEquals(64, height(store.sample(20, 20)));
        assertEquals(MapRegion.WATER, type(store.sample(5, 5)));
        assertEquals(MapRegion.LAVA, type(store.sample(10, 10)));
        // A leaf over the ground does not become the surface; the cell keeps GROUND and gains the
        // canopy flag.
        assertEquals(MapRegion.GROUND | MapRegion.FLAG_CANOPY, type(store.sample(0, 12)));
        assertEquals(MapRegion.VOID, type(store.sample(14, 14)));
        // Loaded chunks in other regions are scanned too.
        assertEquals(MapRegion.GROUND, type(store.sample(-32, -17)));

        // The texture for region 0_0 has one pixel per block here, so pixel (10,10) is the lava
        // column and (14,14) the empty one; style colours are ARGB and are converted to the
        // pixels' ABGR order before comparing.
        var pixels = TestHost.MC.getTextureManager().getTexture(TalriBex.id("map/surface/0_0")).getPixels();
        var style = MapStyle.get();
        assertEquals(FastColor.ABGR32.fromArgb32(style.high), pixels.getPixelRGBA(10, 10));
        assertEquals(FastColor.ABGR32.fromArgb32(style.background), pixels.getPixelRGBA(14, 14));
        // Ground and water must be painted in different colours.
        assertNotEquals(pixels.getPixelRGBA(20, 20), pixels.getPixelRGBA(5, 5));
        TestHost.leave(world);
    }

    /**
     * Standalone overworld level with its bottom at -64 and a height of 384, used only to hold the
     * hand-built chunks.
     */
    private static final ClientLevel LEVEL = new ClientLevel(Level.OVERWORLD, new DimensionType(false, -64, 384),
            new RegistryAccess(), new Long2ObjectOpenHashMap<>());

    /**
     * Stone from -64 to 40 in all 256 columns, so an untouched column's top is 40.
     */
    private static LevelChunk chunk() {
        var chunk = new LevelChunk(LEVEL, new ChunkPos(0, 0));
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                column(chunk, x, z, -64, 40, Blocks.STONE.defaultBlockState());
            }
        }
        return chunk;
    }

    private static void column(LevelChunk chunk, int x, int z, int y0, int y1, BlockState state) {
        for (int y = y0; y <= y1; y++) {
            chunk.setBlockState(new BlockPos(x, y, z), state, false);
        }
    }

    @Test
    void surfaceScanLooksThroughPlantsAndLeavesAndMeasuresWater() {
        var chunk = chunk();
        // Water replaces the top three stone blocks of column (1,0), so its surface stays at 40
        // and its depth is 40 - 38 + 1 = 3.
        column(chunk, 1, 0, 38, 40, Blocks.WATER.defaultBlockState());
        chunk.setBlockState(new BlockPos(2, 41, 0), Blocks.SHORT_GRASS.defaultBlockState(), false);
        column(chunk, 3, 0, 44, 45, Blocks.OAK_LEAVES.defaultBlockState());
        // A waterlogged stair on the ground at (4,0) checks that fluid inside a block counts as
        // water.
        chunk.setBlockState(new BlockPos(4, 41, 0), Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true), false);
        // The store has no RegionStorage, so the scan runs entirely in memory.
        var store = new MapStore("test", null, false);
        new ChunkScanner().scanSurface(chunk, store);

        assertEquals(3, store.sample(1, 0) >>> 16 & 0xFF, "water depth counts the whole column");
        assertEquals(40, height(store.sample(1, 0)));
        assertEquals(MapRegion.GROUND, type(store.sample(2, 0)));
        assertEquals(40, height(store.sample(2, 0)), "a plant is looked through");
        assertEquals(40, height(store.sample(3, 0)), "leaves are looked through to the ground");
        assertEquals(MapRegion.WATER, type(store.sample(4, 0)), "a waterlogged block shows as water");
    }

    @Test
    void layerScanFindsPillarsFloorsFluidAndOpenDoors() {
        var chunk = chunk();
        // The layer is at y 44: open space 41..50 over the floor at 40, except where columns say otherwise.
        column(chunk, 0, 0, 41, 50, Blocks.STONE.defaultBlockState());
        // Water over the floor at 40 fills 41..42: its top gives height 42 and its depth 42 - 41 +
        // 1 = 2.
        column(chunk, 1, 0, 41, 42, Blocks.WATER.defaultBlockState());
        // A two-block door spans the layer height 44, and column 3 puts stone in the same span for
        // contrast.
        column(chunk, 2, 0, 44, 45, Blocks.OAK_DOOR.defaultBlockState());
        column(chunk, 3, 0, 44, 45, Blocks.STONE.defaultBlockState());
        // Lava at 41 is capped by stone at 42, which cuts it off from the open space above.
        column(chunk, 4, 0, 41, 41, Blocks.LAVA.defaultBlockState());
        column(chunk, 4, 0, 42, 42, Blocks.STONE.defaultBlockState());
        // The third argument true builds the layered kind of store that floor views use.
        var store = new MapStore("layer", null, true);
        new ChunkScanner().scanLayer(chunk, store, 44, 16);

        assertEquals(MapRegion.WALL, type(store.sample(0, 0)));
        // A wall reports 45, not the top of its stone at 50.
        assertEquals(45, height(store.sample(0, 0)));
        assertEquals(MapRegion.WATER, type(store.sample(1, 0)));
        assertEquals(42, height(store.sample(1, 0)));
        assertEquals(2, store.sample(1, 0) >>> 16 & 0xFF, "fluid depth runs from its top to the floor");
        assertEquals(MapRegion.GROUND, type(store.sample(2, 0)), "a door does not divide a cave");
        assertEquals(40, height(store.sample(2, 0)));
        assertEquals(MapRegion.WALL, type(store.sample(3, 0)));
        // Lava sealed under stone is not on this floor: the stone it lies under is the floor.
        assertEquals(MapRegion.GROUND, type(store.sample(4, 0)));
        assertEquals(42, height(store.sample(4, 0)));
        // An untouched column is plain floor.
        assertEquals(MapRegion.GROUND, type(store.sample(5, 0)));
    }
}
