// Stand-in for the host: block behaviour, with the settings a block is made from and the cached part of a state.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** The outline; a full block unless a block says otherwise. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    public static final class Properties {
        boolean air;
        boolean hasCollision = true;
        FluidState fluid = FluidState.EMPTY;
        final Set<TagKey<Block>> tags = new HashSet<>();

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            air = true;
            hasCollision = false;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties liquid(FluidState fluid) {
            this.fluid = fluid;
            hasCollision = false;
            return this;
        }

        public Properties tag(TagKey<Block> tag) {
            tags.add(tag);
            return this;
        }
    }

    /** The part of a block state that caches its shapes; initCache refreshes them. */
    public abstract static class BlockStateBase {
        private VoxelShape collision;

        protected abstract Block owner();

        public void initCache() {
            collision = owner().getCollisionShape((BlockState) this, pos -> null, BlockPos.ZERO, CollisionContext.empty());
        }

        /**
         * Ignores level and pos and returns the shape cached for BlockPos.ZERO; Minecraft uses its
         * cache only for blocks without a dynamic shape and otherwise asks the block for that
         * position.
         */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            if (collision == null) {
                initCache();
            }
            return collision;
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner().getShape((BlockState) this, level, pos, CollisionContext.empty());
        }

        public boolean isAir() {
            return owner().properties.air;
        }

        /**
         * Looks up tags set through Properties.tag; Minecraft reads the tags of the block's
         * registry holder.
         */
        public boolean is(TagKey<Block> tag) {
            return owner().properties.tags.contains(tag);
        }

        public boolean is(Block block) {
            return owner() == block;
        }
    }
}
