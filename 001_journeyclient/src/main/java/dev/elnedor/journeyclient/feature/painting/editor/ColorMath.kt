/*
 * Converts packed colours between RGB and HSV, formats and parses hex strings, and finds the
 * largest channel gap between two colours. All functions are stateless, and the two HSV
 * conversions invert each other up to rounding: 0xFF8000 becomes about (30.1, 1, 1) and comes back
 * as 0xFF8000.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Colour arithmetic for the editor: HSV conversion, `#RRGGBB` formatting and parsing, and a
 * per-channel colour distance. Colours are packed `0xRRGGBB` (or `0xAARRGGBB`) ints.
 */
internal object ColorMath {

    /** Hue in degrees [0, 360), saturation and value in [0, 1]. */
    class Hsv(val hue: Float, val saturation: Float, val value: Float)

    fun rgbToHsv(rgb: Int): Hsv {
        val r = ((rgb shr 16) and 0xFF) / 255f
        val g = ((rgb shr 8) and 0xFF) / 255f
        val b = (rgb and 0xFF) / 255f
        val max = maxOf(r, g, b)
        val delta = max - minOf(r, g, b)
        val hue =
            when {
                delta == 0f -> 0f
                // Kotlin's % keeps the sign, so this branch can go negative: 0xFF0080 gives about
                // -30.1, which the wrap below turns into 329.9.
                max == r -> 60f * (((g - b) / delta) % 6f)
                max == g -> 60f * (((b - r) / delta) + 2f)
                else -> 60f * (((r - g) / delta) + 4f)
            }.let { if (it < 0f) it + 360f else it }
        /**
         * Black has max 0, so saturation is pinned to 0 rather than dividing by zero.
         */
        val saturation = if (max == 0f) 0f else delta / max
        return Hsv(hue, saturation, max)
    }

    fun hsvToRgb(hue: Float, saturation: Float, value: Float): Int {
        // Wraps any hue, negative ones included, into [0, 360): -30 becomes 330 and 720 becomes 0,
        // which keeps the sector index below within 0..5.
        val h = ((hue % 360f) + 360f) % 360f
        val s = saturation.coerceIn(0f, 1f)
        val v = value.coerceIn(0f, 1f)
        val c = v * s
        val x = c * (1f - abs((h / 60f) % 2f - 1f))
        val (r1, g1, b1) =
            when ((h / 60f).toInt()) {
                0 -> Triple(c, x, 0f)
                1 -> Triple(x, c, 0f)
                2 -> Triple(0f, c, x)
                3 -> Triple(0f, x, c)
                4 -> Triple(x, 0f, c)
                else -> Triple(c, 0f, x)
            }
        val m = v - c
        return (channel(r1 + m) shl 16) or (channel(g1 + m) shl 8) or channel(b1 + m)
    }

    /**
     * Rounds rather than truncates, so 127.5 becomes 128; the clamp absorbs float drift past 0 or
     * 1.
     */
    private fun channel(value: Float): Int = (value * 255f).roundToInt().coerceIn(0, 255)

    /** `#RRGGBB`, uppercase. */
    fun toHex(rgb: Int): String = "#%06X".format(rgb and 0xFFFFFF)

    /**
     * Parses `RRGGBB`, `#RRGGBB`, or the shorthand `RGB`. Returns null for anything else.
     */
    fun parseHex(text: String): Int? {
        val hex = text.trim().removePrefix("#")
        // An empty string passes this check but then falls to the null branch on length.
        if (hex.any { Character.digit(it, 16) < 0 }) return null
        return when (hex.length) {
            // Multiplying by 17 doubles each shorthand digit, so F80 becomes 0xFF8800.
            3 ->
                hex.map { Character.digit(it, 16) * 17 }.let { (r, g, b) ->
                    (r shl 16) or (g shl 8) or b
                }
            6 -> hex.toInt(16)
            else -> null
        }
    }

    /**
     * Largest per-channel difference between two colours, alpha included.
     */
    fun distance(a: Int, b: Int): Int {
        // Identical colours are always at distance 0.
        if (a == b) return 0
        // Two fully-transparent colours count as equal whatever RGB they carry.
        if ((a ushr 24) == 0 && (b ushr 24) == 0) return 0
        // Alpha counts like any channel: 0xFF102030 against 0x80102040 differs by 127 in alpha and
        // 16 in blue, giving 127.
        var worst = abs((a ushr 24) - (b ushr 24))
        worst = maxOf(worst, abs(((a shr 16) and 0xFF) - ((b shr 16) and 0xFF)))
        worst = maxOf(worst, abs(((a shr 8) and 0xFF) - ((b shr 8) and 0xFF)))
        worst = maxOf(worst, abs((a and 0xFF) - (b and 0xFF)))
        return worst
    }
}
