// Stand-in for the host: the client level's loaded chunks.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final Long2ObjectMap<LevelChunk> chunks;

    ClientChunkCache(Long2ObjectMap<LevelChunk> chunks) {
        this.chunks = chunks;
    }

    /** A loaded chunk, or null; the client never loads one on request. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        // Null even when load is set; the game then gives an empty chunk.
        return chunks.get(ChunkPos.asLong(x, z));
    }
}
