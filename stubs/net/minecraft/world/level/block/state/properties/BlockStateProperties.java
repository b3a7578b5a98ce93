// Stand-in for the host: the block state properties the mod and its blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction> HORIZONTAL_FACING =
            new Property<>("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF =
            new Property<>("half", DoubleBlockHalf.UPPER, DoubleBlockHalf.LOWER);
    public static final Property<Boolean> WATERLOGGED = new Property<>("waterlogged", false, true);

    private BlockStateProperties() {}
}
