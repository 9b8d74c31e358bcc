/*
 * Seeds settings files from ./defaults, relative to the working directory; copyDefaults names each
 * source and target, and copyFile does the copying.
 */
package dev.elnedor.journeyclient.utils

import java.io.File

object ConfigHelper {

    private val defaultDir = File("./defaults")

    @Suppress("Unused")
    @JvmStatic
    fun copyDefaults() {
        copyFile(File(defaultDir, "options.txt"), File("./options.txt"))
        copyFile(File(defaultDir, "xaerominimap_entities.json"), File("./config/xaerominimap_entities.json"))
        copyFile(File(defaultDir, "xaerominimap.txt"), File("./config/xaerominimap.txt"))
        copyFile(File(defaultDir, "xaeroworldmap.txt"), File("./config/xaeroworldmap.txt"))
    }

    private fun copyFile(defaultFile: File, destination: File) {
        // Existing files are left alone, so user edits survive; a missing default makes copyTo
        // throw.
        if (!destination.exists()) {
            defaultFile.copyTo(destination)
        }
    }

}
