// Stand-in for the host: a block shape, kept as its list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** Drops boxes that another box of the shape holds whole. */
    public VoxelShape optimize() {
        // Unlike the host, touching boxes are not merged here.
        return new VoxelShape(boxes.stream().filter(b -> boxes.stream().noneMatch(o -> o != b && !o.equals(b) && holds(o, b))).distinct().toList());
    }

    private static boolean holds(AABB o, AABB b) {
        return o.minX() <= b.minX() && o.minY() <= b.minY() && o.minZ() <= b.minZ()
                && o.maxX() >= b.maxX() && o.maxY() >= b.maxY() && o.maxZ() >= b.maxZ();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
