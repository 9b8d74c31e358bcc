/*
 * Holds the painting limits and permission names, loaded by load() from a JSON file under the
 * config directory, clamped into fixed ranges by sanitize(), written back to the same file and
 * published through the volatile current reference. Readers see either the default instance made
 * when the class loads or the last fully sanitized config, never a half-built one.
 */
package dev.elnedor.journeyclient.feature.painting

import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path

class PaintingConfig {
    var maxWidth: Int = 8
    var maxHeight: Int = 8
    var maxArea: Int = 36
    var editReach: Double = 12.0
    var maxEditsPerSecond: Int = 40
    var maxEditBytesPerSecond: Int = 512 * 1024
    var maxJoinGesturesPerSecond: Int = 20
    var flanEditPermission: String = "flan:place"
    var flanBreakPermission: String = "flan:break"

    /**
     * Clamps each numeric field into its allowed range, so a hand-edited maxWidth of 40 becomes 16
     * and an editReach of 0.5 becomes 2.0; the permission strings are kept as read.
     */
    private fun sanitize() {
        maxWidth = maxWidth.coerceIn(1, 16)
        maxHeight = maxHeight.coerceIn(1, 16)
        maxArea = maxArea.coerceIn(1, 256)
        editReach = editReach.coerceIn(2.0, 64.0)
        maxEditsPerSecond = maxEditsPerSecond.coerceIn(5, 200)
        maxEditBytesPerSecond = maxEditBytesPerSecond.coerceIn(MIN_EDIT_BYTES, 16 * 1024 * 1024)
        maxJoinGesturesPerSecond = maxJoinGesturesPerSecond.coerceIn(2, 100)
    }

    companion object {
        /**
         * Lower bound for maxEditBytesPerSecond; the default of 512 * 1024 = 524288 lies above it,
         * so only smaller file values are raised.
         */
        private const val MIN_EDIT_BYTES = 294912

        private val logger = LoggerFactory.getLogger("JourneyClient/Painting")
        private val gson = GsonBuilder().setPrettyPrinting().create()

        /**
         * Volatile so a reload on one thread is seen by others; the private setter leaves load()
         * as the only writer.
         */
        @Volatile
        var current: PaintingConfig = PaintingConfig()
            private set

        /**
         * Reading and then rewriting the file means a missing file is created with the defaults,
         * and out-of-range values are saved back in clamped form.
         */
        fun load(path: Path = FabricLoader.getInstance().configDir.resolve("journey-client").resolve("painting.json")) {
            var config = PaintingConfig()
            try {
                if (Files.isRegularFile(path)) {
                    // Gson returns null for an empty file, hence the fallback to a fresh default
                    // instance.
                    Files.newBufferedReader(path).use { reader ->
                        config = gson.fromJson(reader, PaintingConfig::class.java) ?: PaintingConfig()
                    }
                }
                config.sanitize()
                Files.createDirectories(path.parent)
                Files.newBufferedWriter(path).use { writer ->
                    gson.toJson(config, writer)
                }
            } catch (exception: Exception) {
                // Any failure, in reading or in writing the file back, discards what was read and
                // falls back to sanitized defaults.
                logger.error("Could not load {}; using defaults", path, exception)
                config = PaintingConfig()
                config.sanitize()
            }
            // Assigned only after sanitizing, so current never holds unclamped values.
            current = config
        }
    }
}
