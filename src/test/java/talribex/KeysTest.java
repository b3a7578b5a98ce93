/*
 * Drives the mod's key mappings through TestHost. Each press clicks the mapping's bound key, and
 * the effect shows only after a client tick: in the zoom value and the saved config file, in the
 * minimap layer's hidden flag, or in the screen Minecraft has open.
 */
package talribex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import talribex.render.FullscreenMapScreen;
import talribex.render.MinimapEditScreen;
import talribex.render.MinimapLayer;

class KeysTest {

    /**
     * Counts one click on the key the mapping currently holds; the client tick that follows acts
     * on it.
     */
    private static void press(KeyMapping key) {
        KeyMapping.click(key.getKey());
    }

    /** Job 6: zoom keys step and save the zoom, toggle hides, edit opens the editor, M opens the map over the game only. */
    @Test
    void keysZoomToggleEditAndOpenTheMap(@TempDir Path dir) throws Exception {
        var world = TestHost.world(dir, 64, 1);
        press(ClientEvents.ZOOM_IN.get());
        TestHost.tick(1);
        assertEquals(1.5, Config.MINIMAP_ZOOM.get());
        assertTrue(Files.readString(TestHost.configFile()).contains("zoom = 1.5"));
        // Two presses before a single tick both apply, taking the zoom from 1.5 down to 0.75.
        press(ClientEvents.ZOOM_OUT.get());
        press(ClientEvents.ZOOM_OUT.get());
        TestHost.tick(1);
        assertEquals(0.75, Config.MINIMAP_ZOOM.get(), "every press in a tick counts");

        // Toggle and edit are bound to H and J before being pressed, since press clicks whatever
        // key a mapping holds.
        ClientEvents.TOGGLE_MINIMAP.get().setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_H));
        press(ClientEvents.TOGGLE_MINIMAP.get());
        TestHost.tick(1);
        assertTrue(MinimapLayer.hidden);

        ClientEvents.EDIT_MINIMAP.get().setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_J));
        press(ClientEvents.EDIT_MINIMAP.get());
        TestHost.tick(1);
        // The edit screen opened on the previous tick stays in place when the map key is pressed
        // over it.
        press(ClientEvents.OPEN_MAP.get());
        TestHost.tick(1);
        assertInstanceOf(MinimapEditScreen.class, TestHost.MC.screen, "the map opens only over the plain game view");
        TestHost.MC.setScreen(null);
        press(ClientEvents.OPEN_MAP.get());
        TestHost.tick(1);
        assertInstanceOf(FullscreenMapScreen.class, TestHost.MC.screen);
        TestHost.leave(world);

        // Between worlds there is no map to open.
        press(ClientEvents.OPEN_MAP.get());
        TestHost.tick(1);
        assertNull(TestHost.MC.screen);
    }
}
