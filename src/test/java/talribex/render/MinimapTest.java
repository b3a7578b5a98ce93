/*
 * Covers the HUD minimap: what one frame draws and each setting that hides it. It also tests the
 * plain helpers behind it: layout and relative placement, zoom steps and labels, and MapShape
 * geometry and clipping. The frame checks pass -1, -1 as the cursor and match strings from
 * TestHost's draw-call log, such as a mesh's vertex count.
 */
package talribex.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talribex.Config;
import talribex.TalriBex;
import talribex.TestHost;
import talribex.map.MapManager;
import talribex.poi.Waypoints;

class MinimapTest {

    /** Job 5: the HUD layer draws frame, map, waypoints, arrow and coordinates, and hides when it should. */
    @Test
    void hudLayerDrawsTheMinimapAndHidesWhenItShould(@TempDir Path dir) {
        var world = TestHost.world(dir, 64, 2);
        TestHost.tick(20);
        // "Far" is 900 blocks east and is expected to show through the waypoint_direction sprite,
        // while "Near" shows as a plain waypoint.
        MapManager.get().waypoints().add(new Waypoints.Waypoint("Far", 900, 70, 0));
        MapManager.get().waypoints().add(new Waypoints.Waypoint("Near", 10, 70, 0));
        var frame = TestHost.frame(-1, -1);
        // The default square frame is a 4-vertex mesh; a circle takes 48.
        assertTrue(TestHost.drew(frame, "mesh #FF121212 4 vertices"), "square frame");
        assertTrue(TestHost.drew(frame, "mesh talribex:map/surface/0_0 "));
        assertTrue(TestHost.drew(frame, "sprite talribex:mapelements/waypoint "));
        assertTrue(TestHost.drew(frame, "sprite talribex:mapelements/waypoint_direction "));
        assertTrue(TestHost.drew(frame, "sprite talribex:mapelements/player_arrow "));
        assertTrue(TestHost.drew(frame, "text \"0, 65, 0\""));
        assertTrue(TestHost.drew(frame, "text \"SURFACE\""));

        Config.SHOW_WAYPOINTS.set(false);
        Config.MINIMAP_SHAPE.set(MapShape.Kind.CIRCLE);
        frame = TestHost.frame(-1, -1);
        assertTrue(TestHost.drew(frame, "mesh #FF121212 48 vertices"), "circle frame");
        // The prefix also matches waypoint_direction, so neither kind of waypoint sprite was
        // drawn.
        assertFalse(TestHost.drew(frame, "sprite talribex:mapelements/waypoint"));

        // Each hiding condition is tried alone and then undone: the layer's static flag, the
        // game's hide-GUI option, the debug overlay and the config switch.
        MinimapLayer.hidden = true;
        assertTrue(TestHost.frame(-1, -1).isEmpty());
        MinimapLayer.hidden = false;
        TestHost.MC.options.hideGui = true;
        assertTrue(TestHost.frame(-1, -1).isEmpty());
        TestHost.MC.options.hideGui = false;
        TestHost.MC.getDebugOverlay().toggleOverlay();
        assertTrue(TestHost.frame(-1, -1).isEmpty());
        TestHost.MC.getDebugOverlay().toggleOverlay();
        Config.MINIMAP_ENABLED.set(false);
        assertTrue(TestHost.frame(-1, -1).isEmpty());
        Config.MINIMAP_ENABLED.set(true);
        // With the fullscreen map open, the minimap's coordinate line is not drawn.
        TestHost.MC.setScreen(new FullscreenMapScreen());
        assertFalse(TestHost.drew(TestHost.frame(-1, -1), "text \"0, 65, 0\""));
        TestHost.leave(world);
    }

    @Test
    void layoutAndRelativePositionRoundTrip() {
        // Screen 400 wide, size 96: the frame is 102 wide, so relX 1 puts it at 4 + 290 and the map 3 inside.
        var layout = MinimapLayer.layout(400, 300, 96, 1.0, 0.5, true);
        assertEquals(297, layout.x());
        // The frame is 124 tall, leaving 300 - 8 - 124 = 168; half of that is 84, and the map
        // starts 3 below the frame's top at 4 + 84.
        assertEquals(4 + 84 + 3, layout.y());
        // Converting the frame's own top-left back gives the relative position it was laid out
        // from.
        assertArrayEquals(new double[] {1.0, 0.5}, MinimapLayer.relativePosition(400, 300, layout, layout.boxX(), layout.boxY()));
        // Dragged past the edge: clamped; no free space: 0.
        assertArrayEquals(new double[] {0.0, 1.0}, MinimapLayer.relativePosition(400, 300, layout, -50, 900));
        // Size 512 does not fit the 100x100 screen, so the frame sits at the margin and the map at
        // 4 + 3 = 7.
        var oversize = MinimapLayer.layout(100, 100, 512, 1.0, 1.0, false);
        assertEquals(7, oversize.x());
        assertArrayEquals(new double[] {0.0, 0.0}, MinimapLayer.relativePosition(100, 100, oversize, 30, 30));
    }

    @Test
    void zoomStepsAndLabels() {
        // Zoom moves along fixed steps: 1.0 goes up to 1.5 or down to 0.75; 1.2, between steps,
        // goes to the next step either way; 8.0 and 0.25 are the ends and stay.
        assertEquals(1.5, MinimapLayer.stepZoom(1.0, true));
        assertEquals(0.75, MinimapLayer.stepZoom(1.0, false));
        assertEquals(1.5, MinimapLayer.stepZoom(1.2, true));
        assertEquals(1.0, MinimapLayer.stepZoom(1.2, false));
        assertEquals(8.0, MinimapLayer.stepZoom(8.0, true));
        assertEquals(0.25, MinimapLayer.stepZoom(0.25, false));
        // Labels drop a trailing .0 but keep the decimals that are needed.
        assertEquals("2x", MinimapLayer.zoomLabel(2.0));
        assertEquals("0.75x", MinimapLayer.zoomLabel(0.75));
    }

    @Test
    void shapesContainSpanAndFindTheirEdge() {
        // Both shapes fill a 100-unit box at the origin.
        var square = MapShape.of(MapShape.Kind.SQUARE, 0, 0, 100, 0);
        var hexagon = MapShape.of(MapShape.Kind.HEXAGON, 0, 0, 100, 0);
        assertTrue(square.contains(100, 100), "edges count as inside");
        // (2, 2) is in the square but falls in the hexagon's cut corner, while (50, 1) near the
        // top middle is inside.
        assertFalse(hexagon.contains(2, 2), "the hexagon cuts the corners");
        assertTrue(hexagon.contains(50, 1));
        assertArrayEquals(new float[] {0, 100}, square.spanAtY(30), 1e-4F);
        // A row below the box has no span.
        assertNull(square.spanAtY(101));
        float[] column = hexagon.spanAtX(50);
        assertEquals(0, column[0], 1e-3F);
        assertEquals(100, column[1], 1e-3F);
        // edgePoint goes from the centre (50, 50) along the direction to the edge, then back by
        // the inset: rightward it meets x 100, less 5 is 95.
        assertArrayEquals(new float[] {95, 50}, square.edgePoint(10, 0, 5), 1e-4F);
        // An inset of 80 is larger than the 50 to the edge, so the point stops at the centre.
        assertArrayEquals(new float[] {50, 50}, square.edgePoint(0, -1, 80), 1e-4F, "inset never passes the centre");
        assertNull(square.edgePoint(0, 0, 0));
    }

    @Test
    void blitsAreClippedToTheShape() {
        var graphics = new GuiGraphics(200, 200);
        var circle = MapShape.of(MapShape.Kind.CIRCLE, 0, 0, 100, 0);
        // Three squares: one covering the whole circle, one from its centre outward, and one
        // entirely beyond the circle's box.
        circle.blitClipped(graphics, TalriBex.id("t"), -500, -500, 500, 500);
        circle.blitClipped(graphics, TalriBex.id("t"), 50, 50, 500, 500);
        circle.blitClipped(graphics, TalriBex.id("t"), 200, 200, 300, 300);
        assertEquals(2, graphics.drawn().size(), "a square off the shape draws nothing");
        assertTrue(graphics.drawn().get(0).startsWith("mesh talribex:t 48 vertices"), "a covering square keeps the whole circle");
        // A square from the centre keeps a quarter of the circle, starting at its right-most point.
        assertTrue(graphics.drawn().get(1).matches("mesh talribex:t 1\\d vertices from 100.0,50.0"), graphics.drawn().get(1));
    }
}
