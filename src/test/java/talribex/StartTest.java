/*
 * Checks the mod's start-up twice. First it runs on a private bus with only the mod itself in
 * ModList, where the Waystones hooks must stay out. Then it runs through TestHost with Waystones
 * present, where the config, the config screen, five key mappings, one GUI layer, the shapes
 * reload listener and Balm waystone events are all wired up. It also checks that MapStyle.get
 * keeps handing out one palette object until a config load or reload.
 */
package talribex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneTypes;
import net.blay09.mods.waystones.api.event.WaystonesListReceivedEvent;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.junit.jupiter.api.Test;

import talribex.compat.WaystoneShapes;
import talribex.poi.MapPoints;
import talribex.render.MinimapLayer;

class StartTest {

    /**
     * One valid, non-transient overworld waystone named Home, fired as a Balm list event to see
     * whether a map point appears.
     */
    private static final WaystonesListReceivedEvent LIST = new WaystonesListReceivedEvent(WaystoneTypes.WAYSTONE, List.of(
            new Waystone(UUID.randomUUID(), WaystoneTypes.WAYSTONE, Component.literal("Home"), Level.OVERWORLD, BlockPos.ZERO, true, false)));

    /** Job 1: start. */
    @Test
    void startRegistersConfigKeysLayerAndWaystonesHooksOnlyWithWaystones() {
        // Only the mod's own id is listed, so Waystones counts as absent for this first start.
        ModList.start(TalriBex.MOD_ID);
        var bus = BusBuilder.builder().build();
        var container = new ModContainer(TalriBex.MOD_ID, bus);
        new TalriBex(bus, container);
        container.loadConfigs();
        // Without Waystones no pack is offered, no reload listener is registered, and the Balm
        // list event adds no map point.
        assertTrue(bus.post(new AddPackFindersEvent()).packs().isEmpty());
        assertTrue(bus.post(new RegisterClientReloadListenersEvent()).listeners().isEmpty());
        Balm.getEvents().fireEvent(LIST);
        assertTrue(MapPoints.all().isEmpty());

        // With Waystones present (the mod's real start for the other tests); loading its config marks the palette stale.
        MapStyle style = MapStyle.get();
        TestHost.start();
        assertTrue(Config.SPEC.isLoaded());
        assertNotSame(style, MapStyle.get());
        // The config screen comes from a factory that the mod registers as an extension on its
        // container; here it is built with no parent screen.
        var factory = TestHost.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(TestHost.container, null));
        // The five key mappings must be registered in exactly this order.
        assertEquals(List.of("key.talribex.open_map", "key.talribex.toggle_minimap", "key.talribex.edit_minimap",
                "key.talribex.zoom_in", "key.talribex.zoom_out"), TestHost.keys.stream().map(KeyMapping::getName).toList());
        assertInstanceOf(MinimapLayer.class, TestHost.layers.get(0));
        assertEquals(1, TestHost.layers.size());
        // Waystones present: its pack was offered (and enabled by the host), the shapes loaded from it, Balm events arrive.
        assertInstanceOf(WaystoneShapes.class, TestHost.reloadListeners.get(0));
        assertTrue(WaystoneShapes.isPackActive());
        Balm.getEvents().fireEvent(LIST);
        assertEquals("Home", MapPoints.all().iterator().next().name().getString());

        // Reloading the config marks the palette stale too.
        style = MapStyle.get();
        // With no change in between, get hands back the same palette object.
        assertSame(style, MapStyle.get());
        TestHost.container.reloadConfigs();
        assertNotSame(style, MapStyle.get());
    }
}
