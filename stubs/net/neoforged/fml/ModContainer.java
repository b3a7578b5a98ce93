// Stand-in for the host: a loaded mod: its bus, its configs (loaded from config/<mod>-<type>.toml in the game directory) and its extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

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

    /** Loads the spec from its file (defaults when there is none) and posts the loading event. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        var file = FMLPaths.GAMEDIR.get().resolve("config").resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        var config = new ModConfig(type, spec, this, file);
        configs.add(config);
        spec.load(file);
        eventBus.post(new ModConfigEvent.Loading(config));
    }

    /** Host side: reads every config file again, as after an edit, and posts the reloading event. */
    public void reloadConfigs() {
        for (ModConfig config : configs) {
            config.spec().load(config.file());
            eventBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensionPoints.put(type, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.ofNullable(type.cast(extensionPoints.get(type)));
    }
}
