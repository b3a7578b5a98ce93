/*
 * Drives the fullscreen map screen with synthetic mouse and key events at fixed window positions,
 * then reads the outcome from TestHost's recorded draw calls in the next frame. Each test opens a
 * fresh world through open(). The tests then check the pan and zoom arithmetic, the view and theme
 * controls with their config writes, and the waypoint add and delete dialogs. Positions such as
 * (123, 179) and (281, 281) are control spots on the 640x360 window.
 */
package talribex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import talribex.Config;
import talribex.MapStyle;
import talribex.TalriBex;
import talribex.TestHost;
import talribex.map.MapManager;
import talribex.poi.MapPoints;
import talribex.poi.Waypoints;
import talribex.structure.StructureLocator;

/** On a 640x360 window the map socket spans (197, 39) to (572, 236), centred on (384.6, 137.8). */
class FullscreenMapTest {

    /**
     * Builds a world and ticks 20 times so its chunks are scanned into the map, then opens the
     * screen.
     */
    private FullscreenMapScreen open(Path dir) {
        TestHost.world(dir, 64, 2);
        TestHost.tick(20);
        var screen = new FullscreenMapScreen();
        TestHost.MC.setScreen(screen);
        return screen;
    }

    /**
     * True when the frame drew exactly this text.
     */
    private static boolean says(List<String> frame, String text) {
        return TestHost.drew(frame, "text \"" + text + "\"");
    }

    /** Job 8: follow, drag to pan, zoom toward the cursor, recenter, close; the info screen reads what is under the cursor. */
    @Test
    void mapPansZoomsRecentersAndReadsUnderTheCursor(@TempDir Path dir) {
        var screen = open(dir);
        MapPoints.put(new MapPoints.Point("h", "waystones:waystone", Component.literal("Hilltop"), Level.OVERWORLD, new BlockPos(20, 65, 0)));
        var frame = TestHost.frame(5, 5);
        // The header lists the dimension, the view mode, the player position and the default zoom,
        // 2 pixels per block.
        assertTrue(says(frame, "OVERWORLD") && says(frame, "SURFACE") && says(frame, "X 0 Y 65 Z 0") && says(frame, "Zoom 2x"));
        assertTrue(says(TestHost.frame(200, 281), "Follow"), "a hovered control names itself");

        screen.mouseClicked(385, 138, 0);
        // Dragging 20 px right at 2x shifts the view 10 blocks west, so the centre now shows X
        // -10.
        screen.mouseDragged(405, 138, 0, 20, 0);
        screen.mouseReleased(405, 138, 0);
        // The cursor at 485 is about 100 px right of the centre at 384.6, which is 50 blocks at
        // 2x: -10 + 50 = X 40.
        frame = TestHost.frame(485, 138);
        assertTrue(says(frame, "Coordinates") && says(frame, "X 40 Z 0") && says(frame, "Height 64"));
        // One scroll step up goes from 2x to 2.5x while the block under the cursor stays put.
        screen.mouseScrolled(485, 138, 0, 1);
        assertTrue(says(TestHost.frame(485, 138), "X 40 Z 0"), "zooming keeps the point under the cursor");
        // 51 px left of the cursor at 2.5x is about 20 blocks west of X 40, where the Hilltop
        // point at X 20 is drawn.
        assertTrue(says(TestHost.frame(434, 138), "Hilltop"));
        assertTrue(says(TestHost.frame(200, 42), "Unexplored"));
        assertTrue(says(TestHost.frame(5, 5), "Zoom 2.5x"));

        // Space recenters on the player, and M closes the screen.
        screen.keyPressed(GLFW.GLFW_KEY_SPACE, 0, 0);
        assertTrue(says(TestHost.frame(385, 138), "X 0 Z 0"));
        screen.keyPressed(GLFW.GLFW_KEY_M, 0, 0);
        assertNull(TestHost.MC.screen);
    }

    /** Job 9: the view switch cycles Surface, Auto, Floor and saves; the colour lamp cycles themes and repaints. */
    @Test
    void viewSwitchAndColourLampCycleAndSave(@TempDir Path dir) throws Exception {
        var screen = open(dir);
        // Each click on the view switch moves on one mode and writes it to the config file at
        // once.
        screen.mouseClicked(123, 179, 0);
        assertEquals(Config.UndergroundMode.ALWAYS, Config.UNDERGROUND_MODE.get());
        assertTrue(Files.readString(TestHost.configFile()).contains("mode = \"ALWAYS\""));
        screen.mouseClicked(123, 179, 0);
        assertEquals(Config.UndergroundMode.SURFACE_ONLY, Config.UNDERGROUND_MODE.get());
        screen.mouseClicked(123, 179, 0);
        assertEquals(Config.UndergroundMode.AUTO, Config.UNDERGROUND_MODE.get());

        TestHost.frame(5, 5);
        var pixels = TestHost.MC.getTextureManager().getTexture(TalriBex.id("map/surface/0_0")).getPixels();
        int green = pixels.getPixelRGBA(20, 20);
        // The colour lamp moves to the next theme and saves it; the tick and frame that follow
        // repaint the texture in the new palette.
        screen.mouseClicked(122, 281, 0);
        assertEquals("Amber", Config.THEME.get());
        assertTrue(Files.readString(TestHost.configFile()).contains("theme = \"Amber\""));
        assertEquals(0xFFFFB642, MapStyle.get().high);
        TestHost.tick(1);
        TestHost.frame(5, 5);
        assertNotEquals(green, pixels.getPixelRGBA(20, 20));
    }

    /** Job 10: add waypoints from the lamp or by right-click (snapping to markers), name them, confirm or decline, delete. */
    @Test
    void waypointsAreAddedNamedAndDeleted(@TempDir Path dir) {
        var screen = open(dir);
        var waypoints = MapManager.get().waypoints();
        // Forty steps down run past the smallest zoom, which holds at its limit.
        screen.mouseScrolled(0, 0, 0, -40);
        // At the smallest zoom, 1/8 pixel per block, a village at (16..31, 0..15) sits at (387.5, 138.6).
        MapManager.get().structures().apply(new StructureLocator.Found(Level.OVERWORLD, ResourceLocation.withDefaultNamespace("village_plains"),
                1, 0, new BoundingBox(16, 60, 0, 31, 70, 15), false));
        TestHost.tick(10);
        // A frame at the cursor first sets the hover that the right-click uses.
        TestHost.frame(388, 139);
        // The right-click snaps the new waypoint to the village, and Enter keeps its suggested
        // name; its position is the box midpoint in integer division: (16+31)/2 = 23, (60+70)/2 =
        // 65, (0+15)/2 = 7.
        screen.mouseClicked(388, 139, 1);
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals(new Waypoints.Waypoint("Village Plains", 23, 65, 7), waypoints.all().get(0));

        // The lamp opens the naming dialog filled with the default name; twelve backspaces clear
        // all of it before "Camp" is typed.
        screen.mouseClicked(281, 281, 0);
        for (int i = 0; i < 12; i++) {
            screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        "Camp".chars().forEach(c -> screen.charTyped((char) c, 0));
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertEquals(1, waypoints.all().size(), "Escape drops it");
        screen.mouseClicked(281, 281, 0);
        "Camp".chars().forEach(c -> screen.charTyped((char) c, 0));
        // This time the default was left in place, so the typed text is appended to it, and the
        // confirm button stores the waypoint at the player's position.
        screen.mouseClicked(448, 281, 0);
        assertEquals(new Waypoints.Waypoint("Waypoint 1Camp", 0, 65, 0), waypoints.all().get(1));
        screen.mouseClicked(281, 281, 0);
        // Twenty backspaces empty the field; a blank name falls back to the next free default,
        // "Waypoint 1", because only "Waypoint 1Camp" is taken.
        for (int i = 0; i < 20; i++) {
            screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals("Waypoint 1", waypoints.all().get(2).name(), "a blank name takes the next default");

        assertTrue(TestHost.drew(TestHost.frame(385, 138), "sprite talribex:mapelements/waypoint "));
        // Clicking the waypoint under the centre opens its prompt, and (528, 281) declines the
        // deletion.
        screen.mouseClicked(385, 138, 0);
        screen.mouseReleased(385, 138, 0);
        screen.mouseClicked(528, 281, 0);
        assertEquals(3, waypoints.all().size(), "Decline keeps it");
        TestHost.frame(385, 138);
        // Two waypoints now overlap at the player's spot; the right-click picks the one drawn
        // last, and (448, 281) confirms its deletion.
        screen.mouseClicked(385, 138, 1);
        screen.mouseClicked(448, 281, 0);
        assertEquals(List.of("Village Plains", "Waypoint 1Camp"), waypoints.all().stream().map(Waypoints.Waypoint::name).toList(),
                "the one drawn last, on top, was hovered and deleted");
    }
}
