/* Stand-in for Sodium's NormI8: a unit normal packed as three signed bytes (x low, then y, then z). */
package net.caffeinemc.mods.sodium.api.math;

public final class NormI8 {
    private static final float SCALE = 127f;

    private NormI8() {}

    public static int pack(float x, float y, float z) {
        return (encode(x) & 0xFF) | ((encode(y) & 0xFF) << 8) | ((encode(z) & 0xFF) << 16);
    }

    public static float unpackX(int packed) {
        return ((byte) packed) / SCALE;
    }

    public static float unpackY(int packed) {
        return ((byte) (packed >> 8)) / SCALE;
    }

    public static float unpackZ(int packed) {
        return ((byte) (packed >> 16)) / SCALE;
    }

    private static int encode(float value) {
        return (int) (Math.max(-1f, Math.min(1f, value)) * SCALE);
    }
}
