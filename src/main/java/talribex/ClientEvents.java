/*
 * Registers the client hooks and handles key presses each tick. On the mod bus it adds the minimap
 * GUI layer, the five key mappings, and config load and reload listeners that mark the map palette
 * dirty. On the NeoForge game bus it adds the tick handler, level-unload cleanup, logout clearing
 * of points of interest and a StructureLocator listener. Each client tick first advances
 * MapManager, then turns queued key presses into opened screens, zoom steps or a minimap
 * visibility toggle. The constructor in TalriBex calls init with the mod bus.
 */
package talribex;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.Lazy;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.lwjgl.glfw.GLFW;

import talribex.map.MapManager;
import talribex.poi.MapPoints;
import talribex.render.FullscreenMapScreen;
import talribex.render.MinimapEditScreen;
import talribex.render.MinimapLayer;
import talribex.structure.StructureLocator;

/**
 * Wires everything together: keybindings, GUI layer, config listeners and the
 * scan tick.
 */
public final class ClientEvents {

    private ClientEvents() {}

    /**
     * Translation key for the controls category that groups all five mappings below.
     */
    private static final String CATEGORY = "key.categories.talribex";

    /**
     * Lazy builds the KeyMapping on the first get(), and later calls return that same instance, so
     * the mapping registered in registerKeyMappings is the one polled in clientTick; M by default,
     * active only in game.
     */
    public static final Lazy<KeyMapping> OPEN_MAP = Lazy.of(() ->
            new KeyMapping("key.talribex.open_map", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY));

    /**
     * Each press steps the minimap zoom once through zoomMinimap.
     */
    public static final Lazy<KeyMapping> ZOOM_IN = Lazy.of(() ->
            new KeyMapping("key.talribex.zoom_in", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_EQUAL, CATEGORY));

    public static final Lazy<KeyMapping> ZOOM_OUT = Lazy.of(() ->
            new KeyMapping("key.talribex.zoom_out", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_MINUS, CATEGORY));

    // Unbound by default - set them in Controls.
    public static final Lazy<KeyMapping> EDIT_MINIMAP = Lazy.of(() ->
            new KeyMapping("key.talribex.edit_minimap", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY));

    /**
     * Bound to nothing by default; it flips MinimapLayer.hidden for the current session only.
     */
    public static final Lazy<KeyMapping> TOGGLE_MINIMAP = Lazy.of(() ->
            new KeyMapping("key.talribex.toggle_minimap", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY));

    static void init(IEventBus modBus) {
        modBus.addListener(ClientEvents::registerGuiLayers);
        modBus.addListener(ClientEvents::registerKeyMappings);
        // Both the first config load and later reloads mark the style dirty, so the next
        // MapStyle.get() rebuilds the palette and shading from the new values.
        modBus.addListener((ModConfigEvent.Loading e) -> MapStyle.markDirty());
        modBus.addListener((ModConfigEvent.Reloading e) -> MapStyle.markDirty());

        NeoForge.EVENT_BUS.addListener(ClientEvents::clientTick);
        NeoForge.EVENT_BUS.addListener(ClientEvents::levelUnload);
        // Points of interest are cleared when leaving the world.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> MapPoints.clear());
        // The event type StructureLocator listens for comes from the signature of its serverTick
        // method.
        NeoForge.EVENT_BUS.addListener(StructureLocator::serverTick);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above every other GUI layer.
        event.registerAboveAll(TalriBex.id("minimap"), new MinimapLayer());
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MAP.get());
        event.register(TOGGLE_MINIMAP.get());
        event.register(EDIT_MINIMAP.get());
        event.register(ZOOM_IN.get());
        event.register(ZOOM_OUT.get());
    }

    private static void clientTick(ClientTickEvent.Post event) {
        // Runs before any key handling on every tick, whether or not a key was pressed.
        MapManager.clientTick();

        Minecraft mc = Minecraft.getInstance();
        // consumeClick returns true once per queued press, so the loop drains every press from
        // this tick; after the first press opens the map, later ones see a non-null screen and do
        // nothing.
        while (OPEN_MAP.get().consumeClick()) {
            // Opens only when no other screen is showing and MapManager has a map loaded.
            if (mc.screen == null && MapManager.get() != null) {
                mc.setScreen(new FullscreenMapScreen());
            }
        }
        while (ZOOM_IN.get().consumeClick()) zoomMinimap(true);
        while (ZOOM_OUT.get().consumeClick()) zoomMinimap(false);
        // Like the map key, this does nothing while any screen is open.
        while (EDIT_MINIMAP.get().consumeClick())
            if (mc.screen == null) mc.setScreen(new MinimapEditScreen(null));
        // Session-only; doesn't touch the config.
        while (TOGGLE_MINIMAP.get().consumeClick())
            MinimapLayer.hidden = !MinimapLayer.hidden;
    }

    /** Steps the minimap zoom and saves it to the config. */
    private static void zoomMinimap(boolean in) {
        // stepZoom computes the next level from the current value; Config.get returns the default
        // of 1.0 if the spec is not loaded yet, and the spec keeps zoom within 0.25 to 8.0.
        Config.MINIMAP_ZOOM.set(MinimapLayer.stepZoom(Config.get(Config.MINIMAP_ZOOM), in));
        Config.MINIMAP_ZOOM.save();
    }

    private static void levelUnload(LevelEvent.Unload event) {
        // Unload also fires for levels that are not client levels, such as a singleplayer
        // server's, and the instanceof check keeps those from closing the map.
        if (event.getLevel() instanceof ClientLevel) MapManager.close();
    }
}
