/*
 * Holds the painting editor's palettes, the selected index, two slot colors and a
 * most-recently-used list in memory, and round-trips them through one JSON file. load() rebuilds
 * this state from the file and falls back to the starter palettes from defaults() when the file is
 * missing, has no palettes, or fails to read. After load() there is always at least one palette
 * and selected is clamped into range. save() writes the same fields back, with every color as a
 * hex string via ColorMath. Palette names come from the injected text resolver, so a plain
 * function can stand in for the live language.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.minecraft.client.resources.language.I18n
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path

/**
 * The editor's palette data, kept independent of the GUI and the disk: a list of named
 * palettes (each up to [MAX_COLORS] colors) the GUI binds its swatch grid to, the selected one,
 * the two remembered swatch-slot colors, and the most-recently-used colors.
 *
 * The [text] resolver maps translation keys to display strings; by default it resolves them
 * against the live language.
 */
class PaletteStore(private val path: Path,
                   private val text: (String, Array<out Any>) -> String = Companion::translated) {
    /**
     * The GUI reads and edits this list directly. current, cycle and removeCurrent rely on it
     * holding at least one palette, which load() guarantees.
     */
    val palettes: MutableList<Palette> = mutableListOf()
    /**
     * This index can drift out of range as palettes change, so current and load clamp it before
     * use.
     */
    var selected = 0
    // The two remembered swatch-slot colors; let the user recall paint/fill colors
    // across drastic selection/tool changes. Persisted with the palettes.
    var primary: Int = DEFAULT_PRIMARY
    var secondary: Int = 0xFFFFFF
    // Most-recently-used paint colors, front = newest (capped at MAX_RECENT). Persisted like the palettes.
    val recent = mutableListOf<Int>()

    /** Move [rgb] to the front of the recent list; a color already at the front is left as is. */
    fun noteUsed(rgb: Int) {
        // Alpha bits are dropped, so one color with different alpha values takes a single slot.
        val c = rgb and 0xFFFFFF
        if (recent.firstOrNull() == c) return
        // With recent [A, B, C], noteUsed(C) removes C and reinserts it at the front, giving [C,
        // A, B]. An eleventh distinct color pushes the oldest one off the tail.
        recent.remove(c)
        recent.add(0, c)
        while (recent.size > MAX_RECENT) recent.removeAt(recent.size - 1)
    }
    /**
     * Clamping maps a stale index to the nearest end: with selected 5 and 3 palettes, index 2 is
     * read.
     */
    val current: Palette get() = palettes[selected.coerceIn(0, palettes.size - 1)]

    /** Select the next/previous palette, wrapping around. */
    fun cycle(step: Int) {
        // floorMod keeps the result non-negative: selected 0, step -1 and 3 palettes give 2.
        selected = Math.floorMod(selected + step, palettes.size)
    }

    /** Add an empty custom palette (named "Custom N", the first free number) and select it. */
    fun addPalette(): Palette {
        var number = 1
        // The check compares translated names. With "Custom 1" and "Custom 2" present the new
        // palette gets 3, and with only "Custom 2" present it gets 1.
        while (palettes.any { it.name == text(CUSTOM_NAME, arrayOf(number)) }) number++
        val palette = Palette(text(CUSTOM_NAME, arrayOf(number)), mutableListOf())
        palettes += palette
        selected = palettes.size - 1
        return palette
    }

    /** Remove the selected palette (never the last one). */
    fun removeCurrent(): Boolean {
        // Returning false keeps at least one palette, which current depends on.
        if (palettes.size <= 1) return false
        palettes.removeAt(selected.coerceIn(0, palettes.size - 1))
        // After removing the last entry, selected moves to the new end. Otherwise it now points at
        // the palette that followed the removed one.
        selected = selected.coerceIn(0, palettes.size - 1)
        return true
    }

    fun load() {
        // Clearing first means a reload replaces the palettes instead of appending to them.
        palettes.clear()
        try {
            if (Files.isRegularFile(path)) {
                val root = Files.newBufferedReader(path).use { JsonParser.parseReader(it).asJsonObject }
                val array = root.getAsJsonArray("palettes") ?: JsonArray()
                for (element in array) {
                    val entry = element.asJsonObject
                    // Colors that ColorMath.parseHex rejects are skipped instead of failing the
                    // load, and the rest are capped at MAX_COLORS.
                    val colors = entry.getAsJsonArray("colors")
                        .mapNotNull { ColorMath.parseHex(it.asString) }
                    palettes += Palette(entry.get("name").asString, colors.take(MAX_COLORS).toMutableList())
                }
                // A stored index larger than the loaded palette count is corrected by the clamp at
                // the end of load.
                selected = root.get("selected")?.asInt ?: 0
                // primary and secondary keep their current values when the key is absent or does
                // not parse.
                root.get("primary")?.asString?.let(ColorMath::parseHex)?.let { primary = it }
                root.get("secondary")?.asString?.let(ColorMath::parseHex)?.let { secondary = it }
                recent.clear()
                root.getAsJsonArray("recent")?.let { arr ->
                    recent += arr.mapNotNull { ColorMath.parseHex(it.asString) }.take(MAX_RECENT)
                }
            }
        } catch (e: Exception) {
            logger.error("Could not read {}; starting from the default palettes", path, e)
            // Palettes parsed before the failure are discarded, so defaults are not mixed with a
            // partial read.
            palettes.clear()
        }
        // A missing file, a missing palettes array and a read failure all end here with the four
        // starter palettes.
        if (palettes.isEmpty()) palettes += defaults(text)
        selected = selected.coerceIn(0, palettes.size - 1)
    }

    fun save() {
        try {
            val root = JsonObject()
            root.addProperty("selected", selected)
            root.addProperty("primary", ColorMath.toHex(primary))
            root.addProperty("secondary", ColorMath.toHex(secondary))
            val recentArray = JsonArray()
            recent.forEach { recentArray.add(ColorMath.toHex(it)) }
            root.add("recent", recentArray)
            val array = JsonArray()
            for (p in palettes) {
                val entry = JsonObject()
                entry.addProperty("name", p.name)
                val colors = JsonArray()
                p.colors.forEach { colors.add(ColorMath.toHex(it)) }
                entry.add("colors", colors)
                array.add(entry)
            }
            root.add("palettes", array)
            // The write succeeds even when the parent directory does not exist yet.
            Files.createDirectories(path.parent)
            Files.newBufferedWriter(path).use { gson.toJson(root, it) }
        } catch (e: Exception) {
            // Failures are only logged, and the in-memory state is left unchanged.
            logger.error("Could not save {}", path, e)
        }
    }

    companion object {
        /**
         * This is also primary's value whenever the file supplies none.
         */
        const val DEFAULT_PRIMARY: Int = 0xFF004D
        /**
         * The cap is enforced here only when loading from disk.
         */
        const val MAX_COLORS: Int = 60

        /** Length of the most-recently-used list. */
        const val MAX_RECENT: Int = 10
        private val logger = LoggerFactory.getLogger("JourneyClient/Painting")
        private val gson = GsonBuilder().setPrettyPrinting().create()
        /**
         * defaults() joins this prefix with classic, dyes, greys and mine.
         */
        private const val NAMES = "journeyclient.painting.palette."
        private const val CUSTOM_NAME = "journeyclient.painting.palette.custom"

        /** Resolve a translation key against the live language. */
        fun translated(key: String, args: Array<out Any>): String = I18n.get(key, *args)

        /** The starter palettes, named through the translation table: Classic (16 swatches),
         *  Dyes (the 16 dye colors), Greys, and an empty palette of your own. */
        fun defaults(text: (String, Array<out Any>) -> String = ::translated): List<Palette> {
            val classic = mutableListOf(
                0x000000, 0x1D2B53, 0x7E2553, 0x008751, 0xAB5236, 0x5F574F, 0xC2C3C7, 0xFFF1E8,
                0xFF004D, 0xFFA300, 0xFFEC27, 0x00E436, 0x29ADFF, 0x83769C, 0xFF77A8, 0xFFCCAA,
            )
            val dyes = mutableListOf(
                0xF9FFFE, 0x9D9D97, 0x474F52, 0x1D1D21, 0x835432, 0xB02E26, 0xF9801D, 0xFED83D,
                0x80C71F, 0x5E7C16, 0x169C9C, 0x3AB3DA, 0x3C44AA, 0x8932B8, 0xC74EBD, 0xF38BAA,
            )
            val greys = mutableListOf(
                0x000000, 0x242424, 0x494949, 0x6D6D6D, 0x929292, 0xB6B6B6, 0xDBDBDB, 0xFFFFFF,
            )
            // Classic comes first, so it is the palette selected when the file gives no index.
            return listOf(
                Palette(text("${NAMES}classic", emptyArray()), classic),
                Palette(text("${NAMES}dyes", emptyArray()), dyes),
                Palette(text("${NAMES}greys", emptyArray()), greys),
                Palette(text("${NAMES}mine", emptyArray()), mutableListOf()),
            )
        }
    }
}
