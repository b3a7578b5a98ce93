/*
 * Keeps custom outline shapes for a set of two-high, horizontally facing blocks, read from one
 * JSON file during resource reload. prepare parses the file off the main thread into a Data value,
 * or returns null when the file is missing or invalid. apply publishes that value in a volatile
 * static field, which outline and skipOcclusion read. It then rebuilds the state caches of
 * affected blocks and redraws the open level. Each facing's shape is built once at load by
 * rotating the north-facing boxes.
 */
package talribex.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import talribex.TalriBex;

/**
 * Loads shapes/waystone.json and provides per-state outline shapes for the listed blocks.
 * The boxes are given for a north-facing block and rotated to each horizontal facing,
 * separately for the lower and upper half.
 */
public final class WaystoneShapes extends SimplePreparableReloadListener<WaystoneShapes.Data> {
	private static final ResourceLocation FILE = TalriBex.id("shapes/waystone.json");

	public record Data(Set<Block> blocks, Map<Direction, VoxelShape> lower, Map<Direction, VoxelShape> upper,
			boolean occludes) {}

	/**
	 * Replaced whole by apply and never mutated; readers copy it to a local first so one call sees
	 * a single snapshot even if a reload swaps it.
	 */
	@Nullable private static volatile Data active;

	/** Whether a shape file is loaded. */
	public static boolean isPackActive() { return active != null; }

	/** Shape for a configured waystone state, or null if none applies. */
	@Nullable
	public static VoxelShape outline(BlockState state) {
		Data d = active;
		if (d == null || !d.blocks.contains(state.getBlock())) return null;
		Optional<Direction> facing = state.getOptionalValue(BlockStateProperties.HORIZONTAL_FACING);
		Optional<DoubleBlockHalf> half = state.getOptionalValue(BlockStateProperties.DOUBLE_BLOCK_HALF);
		// A listed block whose states lack either property gets null.
		if (facing.isEmpty() || half.isEmpty()) return null;
		// Example: an upper-half state facing east reads upper.get(EAST); the lower map serves
		// every non-upper half.
		return (half.get() == DoubleBlockHalf.UPPER ? d.upper : d.lower).get(facing.get());
	}

	/** Whether occlusion is skipped for this state ({"occludes": false} in the shape file). */
	public static boolean skipOcclusion(BlockState state) {
		Data d = active;
		// With no file loaded or occludes left at its default of true, this is false for every
		// state.
		return d != null && !d.occludes && d.blocks.contains(state.getBlock());
	}

	@Override
	protected Data prepare(ResourceManager manager, ProfilerFiller profiler) {
		Optional<Resource> res = manager.getResource(FILE);
		// A missing file yields null, which apply treats like an empty pack and so clears shapes
		// loaded earlier.
		if (res.isEmpty()) return null;
		try (Reader reader = res.get().openAsReader()) {
			JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
			Set<Block> blocks = new HashSet<>();
			for (JsonElement e : json.getAsJsonArray("blocks")) {
				ResourceLocation id = ResourceLocation.tryParse(e.getAsString());
				// Ids that fail to parse or are not in the block registry are skipped without a
				// warning.
				if (id != null) BuiltInRegistries.BLOCK.getOptional(id).ifPresent(blocks::add);
			}
			// defaults to true
			boolean occludes = !json.has("occludes") || json.get("occludes").getAsBoolean();
			// A missing "lower" or "upper" array makes rotations iterate over null and throw,
			// which the catch below handles.
			return new Data(blocks, rotations(json.getAsJsonArray("lower")), rotations(json.getAsJsonArray("upper")),
					occludes);
		} catch (Exception e) {
			TalriBex.LOGGER.warn("Invalid waystone shape file {}", FILE, e);
			// Any parse failure disables the custom shapes just as a missing file does.
			return null;
		}
	}

	@Override
	protected void apply(@Nullable Data data, ResourceManager manager, ProfilerFiller profiler) {
		Data old = active;
		active = data;
		Set<Block> dirty = new HashSet<>();
		// Old and new blocks are merged so that blocks dropped from the file also get their caches
		// rebuilt.
		if (old != null) dirty.addAll(old.blocks);
		if (data != null) dirty.addAll(data.blocks);
		for (Block block : dirty) block.getStateDefinition().getPossibleStates()
				.forEach(BlockBehaviour.BlockStateBase::initCache);
		// Rebuild the cached shapes and re-render the open level
		if (!dirty.isEmpty() && Minecraft.getInstance().level != null) {
			// Skipped when no block changed or no level is loaded.
			Minecraft.getInstance().levelRenderer.allChanged();
		}
	}

	private static Map<Direction, VoxelShape> rotations(JsonArray boxes) {
		Map<Direction, VoxelShape> map = new EnumMap<>(Direction.class);
		// Only the four horizontal facings get entries, so a lookup for up or down returns null.
		for (Direction facing : Direction.Plane.HORIZONTAL) {
			VoxelShape shape = Shapes.empty();
			for (JsonElement e : boxes) {
				JsonArray b = e.getAsJsonArray();
				// Each box is six numbers in pixels (0 to 16): min x, y, z then max x, y, z, as
				// Block.box expects; extra numbers are ignored and fewer throw.
				double x1 = b.get(0).getAsDouble(), y1 = b.get(1).getAsDouble(), z1 = b.get(2).getAsDouble();
				double x2 = b.get(3).getAsDouble(), y2 = b.get(4).getAsDouble(), z2 = b.get(5).getAsDouble();
				// Rotate around the block center; Y is unchanged
				double[] rotated = rotate(facing, x1, z1, x2, z2);
				// Boxes are unioned, so an empty array leaves the shape empty.
				shape = Shapes.or(shape, Block.box(rotated[0], y1, rotated[1], rotated[2], y2, rotated[3]));
			}
			map.put(facing, shape.optimize());
		}
		return map;
	}

	/** Rotates a north-facing box (x1,z1,x2,z2 in pixels) to {@code facing}. */
	private static double[] rotate(Direction facing, double x1, double z1, double x2, double z2) {
		return switch (facing) {
			// A half turn about the center (8, 8): a north box at x 2..6, z 0..4 becomes x 10..14,
			// z 12..16.
			case SOUTH -> new double[] {16 - x2, 16 - z2, 16 - x1, 16 - z1};
			// The same box becomes x 0..4, z 10..14, so the north edge moves to the west edge.
			case WEST -> new double[] {z1, 16 - x2, z2, 16 - x1};
			// The same box becomes x 12..16, z 2..6, so the north edge moves to the east edge.
			case EAST -> new double[] {16 - z2, x1, 16 - z1, x2};
			// North is the orientation the file is written in and passes through unchanged.
			default -> new double[] {x1, z1, x2, z2};
		};
	}
}
