// Stand-in for the host: the server level's chunk access and generator state.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Long2ObjectMap<LevelChunk> chunks;
    private final ChunkGeneratorStructureState generatorState;

    ServerChunkCache(Long2ObjectMap<LevelChunk> chunks, ChunkGeneratorStructureState generatorState) {
        this.chunks = chunks;
        this.generatorState = generatorState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    /** A loaded chunk, or null; never loads one. */
    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }
}
