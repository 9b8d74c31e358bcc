/* Stand-in for Minecraft's WorldBorder: a square border around a centre. */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/**
 * Size changes take effect at once here; Minecraft's border can also grow or shrink gradually over
 * time.
 */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX() + 0.5, pos.getZ() + 0.5);
    }

    public boolean isWithinBounds(double x, double z) {
        double half = size / 2.0;
        return x >= centerX - half && x < centerX + half && z >= centerZ - half && z < centerZ + half;
    }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }
}
