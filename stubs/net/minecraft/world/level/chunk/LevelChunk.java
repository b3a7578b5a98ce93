// Stand-in for the host: a loaded 16x16 column of blocks over the level's build range, with the structure starts placed in it.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class LevelChunk implements BlockGetter {
    private final ChunkPos pos;
    private final int minY;
    private final int maxY;
    private final BlockState[] states;
    private final Map<Structure, StructureStart> starts = new IdentityHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.pos = pos;
        this.minY = level.getMinBuildHeight();
        this.maxY = level.getMaxBuildHeight();
        this.states = new BlockState[16 * 16 * (maxY - minY)];
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinBuildHeight() {
        return minY;
    }

    public int getMaxBuildHeight() {
        return maxY;
    }

    private int index(int x, int y, int z) {
        return ((y - minY) * 16 + (z & 15)) * 16 + (x & 15);
    }

    /** The state at a world position, masked to this chunk; air outside the build range. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        return y < minY || y >= maxY ? Blocks.AIR.defaultBlockState() : states[index(pos.getX(), y, pos.getZ())];
    }

    /** Sets a block and returns the old state, or null outside the build range. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int y = pos.getY();
        if (y < minY || y >= maxY) {
            return null;
        }
        int i = index(pos.getX(), y, pos.getZ());
        // An unchanged state is returned here; Minecraft's chunk returns null then.
        BlockState old = states[i];
        states[i] = state;
        return old;
    }

    /** The highest y in the column that is not air, or one below the build range when there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type is ignored here: any non-air block counts, unlike heightmaps such as
        // MOTION_BLOCKING.
        for (int y = maxY - 1; y >= minY; y--) {
            if (!states[index(x, y, z)].isAir()) {
                return y;
            }
        }
        return minY - 1;
    }

    public StructureStart getStartForStructure(Structure structure) {
        return starts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }
}
