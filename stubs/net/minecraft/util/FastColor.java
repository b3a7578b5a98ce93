// Stand-in for the host: colour packing between ARGB and the ABGR order of texture pixels.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ABGR32 {
        private ABGR32() {}

        /** Swaps the red and blue bytes. */
        public static int fromArgb32(int argb) {
            return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
        }
    }
}
