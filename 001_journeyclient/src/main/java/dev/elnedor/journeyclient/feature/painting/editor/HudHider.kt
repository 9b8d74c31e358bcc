/*
 * Tracks whether this instance hid the HUD, so restore undoes only its own change.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import net.minecraft.client.Minecraft

/**
 * Hides the HUD and later shows it again, but only if it was this instance that hid it, so a
 * HUD the player had already hidden stays hidden.
 */
internal class HudHider {

    private var hid = false

    /** Hides the HUD if it is showing. */
    fun hide() {
        val hud = Minecraft.getInstance().gui.hud
        // If the HUD is already hidden, hid stays false, so a repeated hide makes no change and
        // restore toggles at most once.
        if (!hud.isHidden) {
            hud.toggle()
            hid = true
        }
    }

    /** Shows the HUD again if [hide] hid it. */
    fun restore() {
        if (hid) {
            Minecraft.getInstance().gui.hud.toggle()
            hid = false
        }
    }
}
