/* Stand-in for Sodium's ColorMixer: per-channel colour arithmetic on packed 32-bit colours. */
package net.caffeinemc.mods.sodium.api.util;

public final class ColorMixer {
    private ColorMixer() {}

    /** Multiplies each of the four 8-bit channels of a and b, as (a * b) / 255. */
    public static int mulComponentWise(int a, int b) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF;
            int cb = b >>> shift & 0xFF;
            result |= ((ca * cb + 127) / 255 & 0xFF) << shift;
        }
        return result;
    }
}
