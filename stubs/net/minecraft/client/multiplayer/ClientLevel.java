// Stand-in for the host: the level the client shows.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource;

    public ClientLevel(ResourceKey<Level> dimension, DimensionType type, RegistryAccess registries, Long2ObjectMap<LevelChunk> chunks) {
        super(dimension, type, registries, chunks);
        this.chunkSource = new ClientChunkCache(chunks);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }
}
