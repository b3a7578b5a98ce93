package talribex.map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/**
 * Fills a chunk's columns in a {@link MapRegion} - surface mode and layer mode.
 * Cell types: 1 land/floor, 2 water, 3 pillar, 4 blank, 5 lava; bit 0x10 marks canopy.
 */
final class ChunkScanner {
	private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

	/** Scans each column top-down: leaves are skipped and flagged as canopy, fluids stop at their surface. */
	void scanSurface(LevelChunk chunk, MapStore store) {
		int minY = chunk.getMinBuildHeight();
		int baseX = chunk.getPos().getMinBlockX();
		int baseZ = chunk.getPos().getMinBlockZ();
		// Regions are 256 blocks wide, so a chunk's 16 columns always fall in one region.
		MapRegion region = store.regionForWrite(baseX >> MapRegion.SHIFT, baseZ >> MapRegion.SHIFT);
		boolean changed = false;

		for (int lz = 0; lz < 16; lz++) {
			for (int lx = 0; lx < 16; lx++) {
				int x = baseX + lx;
				int z = baseZ + lz;
				int type = MapRegion.VOID;
				int height = minY;
				int depth = 0;
				boolean overCanopy = false;

				// Starts at the world-surface heightmap; a column with no non-air block keeps type
				// 4 at minY.
				for (int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz); y >= minY; y--) {
					BlockState state = chunk.getBlockState(pos.set(x, y, z));
					if (state.isAir()) continue;
					FluidState fluid = state.getFluidState();
					if (!fluid.isEmpty()) {
						// Height is the fluid surface, not the floor below it
						height = y;
						if (fluid.is(FluidTags.LAVA)) {
							type = MapRegion.LAVA;
						} else {
							type = MapRegion.WATER;
							// Water column depth, capped at 127
							for (depth = 1; y - depth >= minY && depth < 127; depth++) {
								if (!chunk.getBlockState(pos.setY(y - depth)).getFluidState().isEmpty()) continue;
								break;
							}
						}
						break;
					}
					if (state.is(BlockTags.LEAVES)) {
						overCanopy = true; // look through leaves to the ground below
						continue;
					}
					// Non-colliding blocks such as grass or flowers are looked through to the
					// ground below.
					if (!state.getCollisionShape(chunk, pos).isEmpty()) {
						type = MapRegion.GROUND;
						height = y;
						break;
					}
				}
				if (overCanopy) type |= MapRegion.FLAG_CANOPY;

				// Only the low 8 bits of the world coordinates are used, the position inside the
				// 256-block region.
				changed |= region.set(MapRegion.index(x & MapRegion.MASK, z & MapRegion.MASK), type,
						height, depth);
			}
		}

		// Only chunks whose cells actually changed are flagged, so rescanning an unchanged chunk
		// is cheap.
		if (changed) {
			store.markChunkChanged(chunk.getPos().x, chunk.getPos().z);
		}
	}

	/**
	 * Layer mode: scans from just above {@code layerY} down to {@code depth} blocks below it.
	 * A solid layer is a pillar, the first solid block under an open run is the floor, and
	 * fluid resting on that floor is recorded with its top and depth.
	 */
	void scanLayer(LevelChunk chunk, MapStore store, int layerY, int depth) {
		int minY = chunk.getMinBuildHeight();
		int top = layerY + 1;
		// Clamped so the scan never goes below the world floor.
		int bottom = Math.max(minY, layerY - depth);
		int baseX = chunk.getPos().getMinBlockX();
		int baseZ = chunk.getPos().getMinBlockZ();
		MapRegion region = store.regionForWrite(baseX >> MapRegion.SHIFT, baseZ >> MapRegion.SHIFT);
		boolean changed = false;

		for (int lz = 0; lz < 16; lz++) {
			for (int lx = 0; lx < 16; lx++) {
				int x = baseX + lx;
				int z = baseZ + lz;
				int type = MapRegion.VOID;
				int height = bottom;
				int fluidDepth = 0;

				// Both the block above the layer and the layer block must be solid to count as a
				// pillar.
				if (category(chunk, x, top, z) == 2 && category(chunk, x, top - 1, z) == 2) {
					// Layer block itself is solid: the cut end of a pillar
					type = MapRegion.WALL;
					height = top;
				} else {
					boolean openRun = false;
					int ceiling = Integer.MIN_VALUE;
					boolean ceilingLava = false;
					for (int y = top; y >= bottom; y--) {
						int c = category(chunk, x, y, z);
						if (c == 2) {
							if (openRun) {
								if (ceiling != Integer.MIN_VALUE) {
									// Fluid on the floor: height is the fluid top, fluidDepth its depth
									type = ceilingLava ? MapRegion.LAVA : MapRegion.WATER;
									height = ceiling;
									// Depth runs from the fluid top to the floor block, e.g. top
									// 40 over floor 37 gives 3.
									fluidDepth = Math.min(127, ceiling - y);
								} else {
									type = MapRegion.GROUND; // floor
									height = y;
								}
								break;
							}
							// Solid under solid resets any fluid run, so fluid trapped between
							// solid blocks is not reported.
							ceiling = Integer.MIN_VALUE;
						} else if (c == 1) {
							// Remember the top of a fluid run
							if (ceiling == Integer.MIN_VALUE) {
								ceiling = y;
								ceilingLava = chunk.getBlockState(pos.set(x, y, z)).getFluidState()
										.is(FluidTags.LAVA);
							}
						} else {
							ceiling = Integer.MIN_VALUE;
						}
						// A floor only counts once an open or fluid block has been seen above it.
						openRun = c != 2;
					}
				}
				changed |= region.set(MapRegion.index(x & MapRegion.MASK, z & MapRegion.MASK), type,
						height, fluidDepth);
			}
		}

		if (changed) {
			store.markChunkChanged(chunk.getPos().x, chunk.getPos().z);
		}
	}

	/** 0 = open, 1 = fluid without collision, 2 = solid. */
	private int category(LevelChunk chunk, int x, int y, int z) {
		// Below the world counts as solid so the deepest open block still finds a floor.
		if (y < chunk.getMinBuildHeight()) return 2;
		// Above the build limit counts as open sky.
		if (y >= chunk.getMaxBuildHeight()) return 0;
		BlockState state = chunk.getBlockState(pos.set(x, y, z));
		if (state.isAir()) return 0;
		// Fluid that also has collision, such as a waterlogged block, falls through to the solid
		// test.
		if (!state.getFluidState().isEmpty() && state.getCollisionShape(chunk, pos).isEmpty()) return 1;
		// Doors and fence gates count as open so they don't divide a cave
		if (state.is(BlockTags.DOORS) || state.is(BlockTags.FENCE_GATES)) return 0;
		return state.getCollisionShape(chunk, pos).isEmpty() ? 0 : 2;
	}
}
