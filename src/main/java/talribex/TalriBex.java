/*
 * Mod entry point, loaded only on the client. The constructor registers Config.SPEC as a client
 * config, gives the mod NeoForge's generic configuration screen, and passes the mod bus to
 * ClientEvents.init. When the Waystones mod is present, it also runs the compat setup, offers a
 * built-in resource pack and registers a WaystoneShapes reload listener. id builds resource
 * locations in this mod's namespace.
 */
package talribex;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;

import talribex.compat.WaystoneShapes;
import talribex.compat.WaystonesCompat;

/**
 * With dist CLIENT, the mod is not constructed on a dedicated server.
 */
@Mod(value = TalriBex.MOD_ID, dist = Dist.CLIENT)
public final class TalriBex {

    public static final String MOD_ID = "talribex";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TalriBex(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        // The config screen is built from the registered spec by NeoForge's ConfigurationScreen.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        ClientEvents.init(modBus);

        // The Waystones hooks are registered only when that mod is loaded.
        if (ModList.get().isLoaded("waystones")) {
            WaystonesCompat.init();
            modBus.addListener(TalriBex::addPacks);
            modBus.addListener((RegisterClientReloadListenersEvent event) ->
                    event.registerReloadListener(new WaystoneShapes()));
        }
    }

    /// Offers the built-in terminal_waystones resource pack.
    private static void addPacks(AddPackFindersEvent event) {
        // Offers the pack at resourcepacks/terminal_waystones under this mod as a built-in client
        // resource pack; the false flag leaves it optional in the pack list, and TOP places it
        // above other packs when enabled.
        event.addPackFinders(
                TalriBex.id("resourcepacks/terminal_waystones"),
                PackType.CLIENT_RESOURCES,
                Component.translatable("talribex.pack.terminal_waystones"),
                PackSource.BUILT_IN, false, Pack.Position.TOP);
    }

    /**
     * Example: id("minimap") gives talribex:minimap, the id of the minimap GUI layer.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
