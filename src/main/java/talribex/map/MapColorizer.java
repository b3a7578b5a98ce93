package talribex.map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.util.FastColor;

import talribex.MapStyle;

/**
 * Packed cell -> color: an 18x18 window (a 16x16 cell plus a one-block border from the
 * region or the store), then hillshade, contours, canopy dots and edge lines.
 * Cell types: 0 and 4 blank, 1 land, 2 water, 3 pillar, 5 lava; bit 0x10 marks canopy.
 * +x is east, +z south; light comes from the north-west.
 */
final class MapColorizer {
	/**
	 * 16 cells plus a one-block border on each side, so every cell has all four neighbors.
	 */
	private static final int W = 18;
	private final MapStore store;
	private final MapStyle style;
	private final int[] window = new int[W * W];
	private final int minH;
	private final int maxH;
	private final int edgeThreshold;

	MapColorizer(MapStore store, MapStyle style) {
		this.store = store;
		this.style = style;
		if (store.layered) {
			this.minH = store.layerY - store.layerDepth;
			this.maxH = store.layerY;
			this.edgeThreshold = style.layerEdgeThreshold;
		} else {
			this.minH = style.surfaceMinY;
			this.maxH = style.surfaceMaxY;
			this.edgeThreshold = style.edgeThreshold;
		}
	}

	void colorCell(MapRegion r, int cellX, int cellZ, NativeImage image) {
		int localX0 = cellX * 16;
		int localZ0 = cellZ * 16;
		int worldX0 = (r.rx << MapRegion.SHIFT) + localX0;
		int worldZ0 = (r.rz << MapRegion.SHIFT) + localZ0;

		for (int wz = 0; wz < W; wz++) {
			for (int wx = 0; wx < W; wx++) {
				int lx = localX0 + wx - 1;
				int lz = localZ0 + wz - 1;
				// Border cells outside this region are fetched from the store, so edges match
				// across region seams.
				window[wz * W + wx] = lx >= 0 && lx < MapRegion.SIZE && lz >= 0 && lz < MapRegion.SIZE
						? r.packed(MapRegion.index(lx, lz))
						: store.sample(worldX0 + wx - 1, worldZ0 + wz - 1);
			}
		}

		for (int z = 0; z < 16; z++) {
			for (int x = 0; x < 16; x++) {
				int color = color(x + 1, z + 1, worldX0 + x, worldZ0 + z);
				image.setPixelRGBA(localX0 + x, localZ0 + z, FastColor.ABGR32.fromArgb32(color));
			}
		}
	}

	private static int type(int packed) {
		return (packed >>> 24) & MapRegion.TYPE_MASK;
	}

	private static int height(int packed) {
		// The low 16 bits hold the height as a signed value, so negative heights survive.
		return (short) packed;
	}

	/** Land, water and lava count as floor; pillars and blank cells don't. */
	private static boolean isFloor(int type) {
		return type == MapRegion.GROUND || type == MapRegion.WATER || type == MapRegion.LAVA;
	}

	private int color(int wx, int wz, int worldX, int worldZ) {
		int p = window[wz * W + wx];
		int type = type(p);
		int n = window[(wz - 1) * W + wx];
		int s = window[(wz + 1) * W + wx];
		int w = window[wz * W + wx - 1];
		int e = window[wz * W + wx + 1];

		// Pillar: edge color next to a floor, wall color otherwise
		if (type == MapRegion.WALL) {
			return isFloor(type(n)) || isFloor(type(s)) || isFloor(type(w)) || isFloor(type(e))
					? style.edge : style.wall;
		}
		if (type == MapRegion.VOID || type == MapRegion.UNKNOWN) return style.background;

		int h = height(p);
		int color;

		if (type == MapRegion.LAVA) {
			color = style.high; // lava ignores the height gradient
		} else if (type == MapRegion.WATER) {
			// Water darkens with depth, down to half brightness at 24 blocks
			int depth = (p >>> 16) & 0xFF;
			color = MapStyle.scale(style.water,
					1.0F - 0.5F * Math.min(depth, 24) / 24.0F);
		} else {
			// Assumes maxH is greater than minH; equal bounds divide by zero and the clamp does
			// not catch a NaN.
			float t = Math.clamp((float) (h - minH) / (maxH - minH), 0.0F, 1.0F);
			if (!store.layered) t = (float) Math.sqrt(t); // spread out low heights on the surface
			color = MapStyle.lerp(style.low, style.high, t);

			// Hillshade: light comes from the north-west
			if (style.hillshade > 0.0F) {
				int hn = isFloor(type(n)) ? height(n) : h;
				int hw = isFloor(type(w)) ? height(w) : h;
				float slope = (h - hn) + (h - hw);
				// Clamped to plus or minus 45 percent; e.g. a cell 2 above both north and west
				// neighbors with hillshade 1 gets slope 4, factor 1.32.
				float f = 1.0F + Math.clamp(slope * 0.08F * style.hillshade, -0.45F, 0.45F);
				color = MapStyle.scale(color, f);
			}

			// Contours: mark cells bordering land in a lower band
			if (!store.layered && style.contourInterval > 0) {
				int band = Math.floorDiv(h, style.contourInterval);
				if (higherBand(band, n) || higherBand(band, w) || higherBand(band, s) || higherBand(band, e)) {
					color = MapStyle.lerp(color, style.contour, 0.6F);
				}
			}

			// Edges override contour and canopy coloring, and return before the canopy dot.
			if (isEdge(h, n) || isEdge(h, s) || isEdge(h, w) || isEdge(h, e)) {
				return style.edge;
			}

			// Canopy: a dot every 4 blocks, shifted by 2 on alternate 4-row bands
			if (style.showTrees && (p >>> 24 & MapRegion.FLAG_CANOPY) != 0) {
				int row = Math.floorMod(worldZ, 4);
				// Every second 4-row band shifts the dot column by 2, giving a staggered grid.
				int col = Math.floorMod(worldX + (Math.floorMod(worldZ >> 2, 2) << 1), 4);
				if (row == 0 && col == 0) {
					color = MapStyle.lerp(color, style.edge, 0.55F);
				}
			}
		}
		return color;
	}

	/** Whether the neighbor is land in a lower contour band. */
	private boolean higherBand(int band, int neighbor) {
		int t = type(neighbor);
		return t == MapRegion.GROUND && Math.floorDiv(height(neighbor), style.contourInterval) < band;
	}

	/** Whether a neighbor draws an edge: blank, water and lava always, land only if it is at least edgeThreshold lower. */
	private boolean isEdge(int h, int neighbor) {
		int t = type(neighbor);
		// Type 0 is a cell with no data, so no edge is drawn toward unscanned area.
		if (t == MapRegion.UNKNOWN) return false;
		if (t == MapRegion.VOID || t == MapRegion.WATER || t == MapRegion.LAVA) return true;
		return t == MapRegion.GROUND && h - height(neighbor) >= edgeThreshold;
	}
}
