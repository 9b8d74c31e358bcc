/*
 * The editor screen for one canvas entity, opened when the server sends ClientboundOpenCanvasEditor.
 * It keeps a CanvasEditSession over the canvas's live pixels: edits change the entity's pixels in
 * place, mark them changed, and go to the server as ServerboundCanvasEdit patches when the session
 * flushes. When a server snapshot replaced the pixels wholesale, onCanvasReplaced drops what the
 * session held about the old buffer. The HUD is hidden between added and removed, and removed
 * places any floating image, closes the stroke and flushes, so nothing painted stays unsent. The
 * tools, the colour panel and the canvas view are not part of this screen yet.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.network.ServerboundCanvasEdit
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.client.gui.screens.Screen

/**
 * Editor for the pixels of [canvas]. SignCanvasScreen returns to the same instance, so its session
 * and undo history survive signing being cancelled.
 */
class CanvasEditorScreen(
    private val canvas: CanvasEntity,
) : Screen(EditorText.of("title")) {

    /**
     * The HUD is hidden in added and restored in removed, so it is back whenever this screen
     * leaves.
     */
    private val hud = HudHider()

    /**
     * Reads the canvas's pixels on every call, so a buffer swapped in by the server is the one
     * edited; each flush sends the changed pixels as one patch.
     */
    private val session = CanvasEditSession(
        surface = { canvas.pixels },
        onChanged = { canvas.markPixelsChanged() },
        send = { patch -> ClientPlayNetworking.send(ServerboundCanvasEdit(canvas.id, patch)) },
    )

    /** Whether this screen edits the canvas entity with [entityId]. */
    fun isEditing(entityId: Int): Boolean = canvas.id == entityId

    /**
     * Called after the server replaced the canvas's pixels with a snapshot of the same size.
     * Undo, redo, unsent changes and any floating image referred to the old buffer, so they are
     * dropped; the selection still fits and is kept.
     */
    fun onCanvasReplaced() {
        session.reset()
    }

    override fun added() {
        super.added()
        hud.hide()
    }

    override fun removed() {
        // A lift has already erased the pixels under a floating image, so it is placed before
        // leaving; then the stroke is closed and the unsent changes go out.
        session.commitFloating()
        session.end()
        session.flush()
        hud.restore()
        super.removed()
    }

    override fun isPauseScreen(): Boolean = false
}
