package talribex.mixin;

import net.blay09.mods.waystones.block.WaystoneBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import talribex.compat.WaystoneShapes;

/**
 * Gives the waystone the shape from {@link WaystoneShapes#outline} when one is defined. Applied with
 * {@code require = 0}, so a missing target method is skipped rather than failing.
 */
@Mixin(WaystoneBlock.class)
public abstract class WaystoneBlockMixin {

    @Inject(method = "getShape", at = @At("HEAD"), cancellable = true, require = 0)
    private void talribex$outline(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context, CallbackInfoReturnable<VoxelShape> cir) {
        // Identity check against the shared empty context. Other contexts get the custom outline.
        if (context == CollisionContext.empty()) {
            return; // queries without a context keep the original shape
        }
        VoxelShape shape = WaystoneShapes.outline(state);
        // A null shape means none is defined for this state, so the original getShape runs.
        if (shape != null) {
            cir.setReturnValue(shape);
        }
    }

    // States flagged by WaystoneShapes.skipOcclusion occlude nothing.
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Other states occlude with their normal shape from getShape, which may be the outline
        // from the injection above.
        return WaystoneShapes.skipOcclusion(state)
            ? Shapes.empty() : state.getShape(level, pos);
    }
}
