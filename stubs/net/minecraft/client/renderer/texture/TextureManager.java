// Stand-in for the host: textures by id until released.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(ResourceLocation id) {
        // Only forgets the texture; the game also closes it.
        textures.remove(id);
    }

    public DynamicTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
