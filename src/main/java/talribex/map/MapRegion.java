package talribex.map;

import java.util.BitSet;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A 256x256-block tile of map columns, the unit of storage and texture upload. */
public final class MapRegion {

    public static final int SHIFT = 8;
    public static final int SIZE = 1 << SHIFT;
    public static final int MASK = SIZE - 1;
    /** Colour cells per region side. */
    public static final int CELLS = 16;

    /**
     * Type codes sit in the low 4 bits of an extra/type byte, next to FLAG_CANOPY at bit 4.
     * UNKNOWN must stay 0 because empty arrays and sample() on absent regions both rely on 0.
     */
    public static final byte UNKNOWN = 0;
    public static final byte GROUND = 1;
    public static final byte WATER = 2;
    public static final byte WALL = 3;
    public static final byte VOID = 4;
    public static final byte LAVA = 5;

    public static final int TYPE_MASK = 0x0F;
    public static final int FLAG_CANOPY = 1 << 4;

    public final int rx;
    public final int rz;

    final short[] heights = new short[SIZE * SIZE];
    final byte[] types = new byte[SIZE * SIZE];
    final byte[] extra = new byte[SIZE * SIZE];

    final BitSet dirtyCells = new BitSet(CELLS * CELLS);
    boolean unsaved;
    boolean hasData;
    boolean loading;
    long lastUsed = System.currentTimeMillis();

    @Nullable
    DynamicTexture texture;
    @Nullable
    ResourceLocation textureId;

    MapRegion(int rx, int rz) {
        this.rx = rx;
        this.rz = rz;
    }

    /** {@code true} once any column has been loaded from disk or scanned. */
    public boolean hasData() {
        return hasData;
    }

    static int index(int localX, int localZ) {
        // Row-major index with z in the high bits, e.g. local (3, 2) gives 2*256+3 = 515.
        return localZ << SHIFT | localX;
    }

    public static long key(int rx, int rz) {
        // Each 32-bit coordinate is masked to unsigned before packing, so negative rx cannot
        // sign-extend into the rz half; (-1, 0) gives 0x00000000FFFFFFFF.
        return rx & 0xFFFFFFFFL | (rz & 0xFFFFFFFFL) << 32;
    }

    /** Packs one column: height in bits 0-15, extra in 16-23, type in 24-31. */
    int packed(int i) {
        // The height is masked to 16 bits, so negative heights come back as unsigned here and
        // callers must cast to short to recover the sign.
        return (types[i] & 0xFF) << 24 | (extra[i] & 0xFF) << 16 | (heights[i] & 0xFFFF);
    }

    /** Writes one column; returns {@code true} and marks persistence and data flags only when the content changed. */
    boolean set(int i, int type, int height, int extraValue) {
        byte t = (byte) type;
        byte e = (byte) extraValue;
        short h = (short) height;
        // Unchanged writes return false, so rescanning identical terrain neither sets the region
        // unsaved nor triggers a redraw.
        if (types[i] == t && heights[i] == h && extra[i] == e) {
            return false;
        }
        types[i] = t;
        heights[i] = h;
        extra[i] = e;
        unsaved = true;
        hasData = true;
        return true;
    }

    void markAllDirty() {
        dirtyCells.set(0, CELLS * CELLS);
    }
}
