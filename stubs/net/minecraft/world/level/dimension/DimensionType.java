// Stand-in for the host: a dimension's build range and whether it has a ceiling.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, int minY, int height) {}
