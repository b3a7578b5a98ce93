// Stand-in for the host: the vanilla blocks the host builds worlds from, each registered under its id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission()));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of()));
    /**
     * Tags are fixed on the block here; in Minecraft they come from data-pack tag files.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().tag(BlockTags.LEAVES)));
    public static final Block WATER = register("water", new Block(Properties.of().liquid(FluidState.WATER)));
    public static final Block LAVA = register("lava", new Block(Properties.of().liquid(FluidState.LAVA)));
    /** Waterloggable: its waterlogged states hold water and still collide. */
    public static final Block OAK_STAIRS = register("oak_stairs", new Block(Properties.of(), BlockStateProperties.WATERLOGGED));
    public static final Block OAK_DOOR = register("oak_door", new Block(Properties.of().tag(BlockTags.DOORS)));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new Block(Properties.of().tag(BlockTags.FENCE_GATES)));

    private Blocks() {}

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }
}
