// Stand-in for the host: the Waystones mod's two-block-tall waystone blocks, registered under their ids.
package net.blay09.mods.waystones.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WaystoneBlock extends Block {
    public static final WaystoneBlock WAYSTONE = register("waystone");
    public static final WaystoneBlock MOSSY_WAYSTONE = register("mossy_waystone");
    public static final WaystoneBlock SANDY_WAYSTONE = register("sandy_waystone");

    public WaystoneBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DOUBLE_BLOCK_HALF);
    }

    private static WaystoneBlock register(String id) {
        // Each block here is built with default properties, whereas the mod's waystones set their
        // own hardness and blast resistance.
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("waystones", id), new WaystoneBlock(BlockBehaviour.Properties.of()));
    }

    /** The plain full block; the mod's mixin puts its outline in front of this. */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }
}
