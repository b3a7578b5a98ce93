package talribex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import talribex.Config;
import talribex.TestHost;

class MinimapEditScreenTest {

    /** Job 7: drag, resize, zoom and shape in the editor; closing saves them to the config. */
    @Test
    void editorMovesResizesZoomsAndSavesOnClose(@TempDir Path dir) throws Exception {
        var world = TestHost.world(dir, 64, 1);
        TestHost.tick(20);
        var screen = new MinimapEditScreen(null);
        TestHost.MC.setScreen(screen);
        // 640x360 with the defaults: the frame is 102x124 at (534, 4), the map at (537, 7), the handle at (633, 103).
        assertTrue(TestHost.drew(TestHost.frame(0, 0), "mesh talribex:map/surface/0_0"), "the preview map is drawn");
        // Dragging the frame by (-260, 50) moves its top-left corner from (534, 4) to (274, 54).
        screen.mouseClicked(560, 50, 0);
        screen.mouseDragged(300, 100, 0, -260, 50);
        screen.mouseReleased(300, 100, 0);
        // Scrolling up grows the size from 96 to 104.
        screen.mouseScrolled(300, 100, 0, 1);
        assertTrue(TestHost.drew(TestHost.frame(0, 0), "text \"Size: 104\""));
        // The frame now sits at (274, 54); its corner handle at (274 + 3 + 104, 54 + 3 + 104).
        screen.mouseClicked(381, 161, 0);
        screen.mouseDragged(421, 161, 0, 40, 0);
        screen.mouseReleased(421, 161, 0);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        // Zoom steps go from 1.0 down to 0.75, then the two + presses go to 1.0 and 1.5.
        screen.mouseScrolled(0, 0, 0, -1);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        screen.mouseClicked(200, 215, 0); // Shape
        screen.mouseClicked(426, 236, 0); // +
        screen.mouseClicked(426, 236, 0);
        screen.mouseClicked(400, 215, 0); // Done
        assertNull(TestHost.MC.screen);

        assertEquals(144, Config.MINIMAP_SIZE.get(), "the handle dragged 40 to the right");
        assertEquals(MapShape.Kind.HEXAGON, Config.MINIMAP_SHAPE.get());
        assertEquals(1.5, Config.MINIMAP_ZOOM.get(), "shift+scroll down, then + twice");
        // The frame's top-left stayed at (274, 54) while resizing, now in a 150x172 frame.
        assertEquals((274 - 4) / (double) (640 - 8 - 150), Config.MINIMAP_X.get(), 1e-9);
        assertEquals((54 - 4) / (double) (360 - 8 - 172), Config.MINIMAP_Y.get(), 1e-9);
        assertTrue(Files.readString(TestHost.configFile()).contains("shape = \"HEXAGON\""));
        TestHost.leave(world);
    }
}
