/* Stand-in for Sodium's ColorARGB: packing helpers for 0xAARRGGBB colours. */
package net.caffeinemc.mods.sodium.api.util;

public final class ColorARGB {
    private ColorARGB() {}

    public static int pack(int r, int g, int b, int a) {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    public static int unpackAlpha(int color) {
        return color >>> 24 & 0xFF;
    }

    public static int unpackRed(int color) {
        return color >>> 16 & 0xFF;
    }

    public static int unpackGreen(int color) {
        return color >>> 8 & 0xFF;
    }

    public static int unpackBlue(int color) {
        return color & 0xFF;
    }

    /** ARGB to ABGR: swaps the red and blue channels. */
    public static int toABGR(int color) {
        return (color & 0xFF00FF00) | (color & 0x00FF0000) >>> 16 | (color & 0x000000FF) << 16;
    }
}
