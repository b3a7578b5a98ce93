// Stand-in for the host: reads assets/<namespace>/<path> from the enabled packs on the class path, top-most first.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /** Class path roots of the enabled packs, top-most first; "" is the mods' own resources. */
    private final List<String> packs = new ArrayList<>(List.of(""));

    public void enablePack(String root) {
        packs.add(0, root);
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        for (String root : packs) {
            URL url = ResourceManager.class.getClassLoader().getResource(root + "assets/" + id.getNamespace() + "/" + id.getPath());
            if (url != null) {
                return Optional.of(new Resource(url));
            }
        }
        return Optional.empty();
    }
}
