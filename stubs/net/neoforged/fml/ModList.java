// Stand-in for the host: the mods the host was started with.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = mods;
    }

    /** Host side: the loaded mod ids. */
    public static void start(String... modIds) {
        instance = new ModList(Set.of(modIds));
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
