// Stand-in for the host: something the host reloads when resources change.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Runs at once here; Minecraft's reload returns a CompletableFuture and takes executors.
     */
    void reload(ResourceManager manager);
}
