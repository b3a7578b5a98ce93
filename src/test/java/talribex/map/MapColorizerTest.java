/*
 * Paints a 32 by 32 block map region with chosen columns and reads its texture back as ARGB. This
 * checks how the colorizer shades cells: edges toward blank, water or ground at least 3 lower,
 * hillshade by slope direction, contour lines between height bands, water darkened with depth, and
 * canopy dots.
 */
package talribex.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.util.FastColor;

import org.junit.jupiter.api.Test;

import talribex.MapStyle;

class MapColorizerTest {

    private final MapStyle style = MapStyle.get();
    /**
     * Under JUnit's default lifecycle each test gets a new instance, and with it its own store and
     * region.
     */
    private final MapStore store = new MapStore("colors", null, false);
    private final MapRegion region = store.regionForWrite(0, 0);

    /** Flat land at 66 over the first two cells, with the given columns changed. */
    private int[] paint(int[]... columns) {
        // Every call first resets all 32 × 32 cells to ground at 66, so columns from an earlier
        // paint in the same test do not carry over.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                region.set(MapRegion.index(x, z), MapRegion.GROUND, 66, 0);
            }
        }
        for (int[] c : columns) {
            // Each column is {x, z, type, height, optional fifth value}. The fifth value is 0 when
            // left out, and the water test varies it as depth, 1 versus 24.
            region.set(MapRegion.index(c[0], c[1]), c[2], c[3], c.length > 4 ? c[4] : 0);
        }
        // All cells are marked dirty, so prepareTexture repaints every cell.
        region.markAllDirty();
        store.prepareTexture(region, style);
        int[] argb = new int[32 * 32];
        for (int i = 0; i < argb.length; i++) {
            // The texture stores ABGR, so each pixel is converted to ARGB to compare with MapStyle
            // colours. Pixel i sits at x = i % 32, z = i / 32, so cell (x, z) is at index z × 32 +
            // x.
            argb[i] = FastColor.ABGR32.fromArgb32(region.texture.getPixels().getPixelRGBA(i % 32, i / 32));
        }
        return argb;
    }

    /**
     * Sum of red, green and blue, from 0 to 765; alpha is ignored.
     */
    private static int brightness(int argb) {
        return (argb >> 16 & 0xFF) + (argb >> 8 & 0xFF) + (argb & 0xFF);
    }

    @Test
    void edgesFaceBlankWaterAndLowerGroundButNotUnknownOrSmallSteps() {
        int[] c = paint(new int[] {5, 5, MapRegion.VOID, 0}, new int[] {5, 10, MapRegion.WATER, 60, 3},
                new int[] {10, 5, MapRegion.GROUND, 63}, new int[] {10, 10, MapRegion.GROUND, 65},
                new int[] {20, 20, MapRegion.UNKNOWN, 0});
        // Index 5 × 32 + 4 is cell (4, 5), the west neighbour of the void cell at (5, 5). Likewise
        // (9, 5) stands 3 above ground 63 at (10, 5), while (9, 10) is only 1 above 65.
        assertEquals(style.edge, c[5 * 32 + 4], "land beside blank");
        assertEquals(style.edge, c[10 * 32 + 4], "land beside water");
        assertEquals(style.edge, c[5 * 32 + 9], "land 3 above its neighbour");
        assertNotEquals(style.edge, c[10 * 32 + 9], "a one-block step is no edge");
        assertNotEquals(style.edge, c[20 * 32 + 19], "no edge toward unexplored cells");
        assertEquals(style.background, c[5 * 32 + 5]);
    }

    @Test
    void hillshadeLightsSlopesFacingNorthWest() {
        // Flat ground at (16, 16) is the reference colour; each later paint changes only a
        // neighbour of that cell.
        int flat = paint()[16 * 32 + 16];
        // A cell whose north neighbour is lower faces the light; one whose south neighbour is lower does not.
        assertTrue(brightness(paint(new int[] {16, 15, MapRegion.GROUND, 65})[16 * 32 + 16]) > brightness(flat));
        assertTrue(brightness(paint(new int[] {16, 15, MapRegion.GROUND, 67})[16 * 32 + 16]) < brightness(flat));
        assertEquals(flat, paint(new int[] {16, 17, MapRegion.GROUND, 65})[16 * 32 + 16]);
    }

    @Test
    void contourMarksLandBorderingALowerBand() {
        // 64 and 63 lie in bands 8 and 7 of the default 8-block interval; the east neighbour does not shade.
        int[] c = paint(new int[] {16, 16, MapRegion.GROUND, 64}, new int[] {17, 16, MapRegion.GROUND, 63},
                new int[] {16, 20, MapRegion.GROUND, 64}, new int[] {17, 20, MapRegion.GROUND, 64},
                new int[] {15, 20, MapRegion.GROUND, 64}, new int[] {16, 19, MapRegion.GROUND, 64},
                new int[] {15, 16, MapRegion.GROUND, 64}, new int[] {16, 15, MapRegion.GROUND, 64});
        // Cell (16, 20) shares the height and the north, west and south neighbours of (16, 16);
        // only (16, 16)'s east neighbour is lower. So (16, 20) shows the colour (16, 16) would
        // have without a contour, and that colour is blended 0.6 toward the contour colour.
        assertEquals(MapStyle.lerp(c[20 * 32 + 16], style.contour, 0.6F), c[16 * 32 + 16]);
    }

    @Test
    void deeperWaterIsDarkerAndCanopyGetsDots() {
        int[] c = paint(new int[] {4, 4, MapRegion.WATER, 62, 1}, new int[] {8, 4, MapRegion.WATER, 62, 24},
                new int[] {8, 8, MapRegion.GROUND | MapRegion.FLAG_CANOPY, 66}, new int[] {9, 8, MapRegion.GROUND | MapRegion.FLAG_CANOPY, 66});
        // Depth 1 at (4, 4) is brighter than depth 24 at (8, 4), which comes out as the water
        // colour scaled to half.
        assertTrue(brightness(c[4 * 32 + 4]) > brightness(c[4 * 32 + 8]));
        assertEquals(MapStyle.scale(style.water, 0.5F), c[4 * 32 + 8]);
        // Dots sit every 4 blocks on rows where z % 4 == 0 (x shifted by 2 on alternate bands): (8, 8) has one, (9, 8) not.
        assertEquals(MapStyle.lerp(c[16 * 32 + 16], style.edge, 0.55F), c[8 * 32 + 8]);
        assertEquals(c[16 * 32 + 16], c[8 * 32 + 9]);
    }
}
