/* Stand-in for Minecraft's VoxelShape: a block's shape as a list of block-relative boxes. */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /**
     * Gives null for an empty shape, unlike vanilla VoxelShape.bounds(), which throws
     * UnsupportedOperationException.
     */
    public AABB bounds() {
        AABB result = null;
        for (AABB box : boxes) result = result == null ? box : result.minmax(box);
        return result;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }
}
