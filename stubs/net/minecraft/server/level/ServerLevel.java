// Stand-in for the host: the integrated server's level, sharing its chunks with the client level.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager(this);

    public ServerLevel(ResourceKey<Level> dimension, DimensionType type, RegistryAccess registries, Long2ObjectMap<LevelChunk> chunks,
            ChunkGeneratorStructureState generatorState) {
        super(dimension, type, registries, chunks);
        this.chunkSource = new ServerChunkCache(chunks, generatorState);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }
}
