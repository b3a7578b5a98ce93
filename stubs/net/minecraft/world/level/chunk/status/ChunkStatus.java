// Stand-in for the host: how far a chunk is generated; the host only holds full chunks.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    EMPTY, FULL
}
