// Stand-in for the host: a loaded mod: its bus, its configs (loaded from config/<mod>-<type>.toml in the game directory) and its extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    /** Only registers the spec with its file; the host loads it once the mod is built. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Every type's file goes under the game's config folder here; NeoForge keeps server
        // configs in each world's serverconfig folder.
        var file = FMLPaths.GAMEDIR.get().resolve("config").resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        configs.add(new ModConfig(type, spec, this, file));
    }

    /** Host side, right after the mod is constructed: loads every config (defaults when there is no file) and posts the loading event. */
    public void loadConfigs() {
        load(ModConfigEvent.Loading::new);
    }

    /** Host side: reads every config file again, as after an edit, and posts the reloading event. */
    public void reloadConfigs() {
        load(ModConfigEvent.Reloading::new);
    }

    private void load(Function<ModConfig, ModConfigEvent> event) {
        for (ModConfig config : configs) {
            config.spec().load(config.file());
            eventBus.post(event.apply(config));
        }
    }

    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensionPoints.put(type, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.ofNullable(type.cast(extensionPoints.get(type)));
    }
}
