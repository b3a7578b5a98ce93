// Stand-in for the host: heightmap kinds.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        /** The highest block that is not air. */
        WORLD_SURFACE
    }
}
