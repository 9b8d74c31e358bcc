/* Stand-in for Minecraft's LightCoordsUtil: packs block and sky light (0..15) into the "light coords" int the renderers take. */
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int FULL_SKY = 0xF00000;
    public static final int FULL_BLOCK = 0xF0;

    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int coords) {
        return coords >>> 4 & 0xF;
    }

    public static int sky(int coords) {
        return coords >>> 20 & 0xF;
    }

    /** The packed light at {@code pos}: sky light, and block light raised to the block's own emission. */
    public static int getLightCoords(Level level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getLightEmission(pos));
        return pack(block, sky);
    }
}
