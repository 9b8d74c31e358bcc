/*
 * Handles client requests to paint on or sign a canvas entity, checking every request on the
 * server before it changes anything. register hooks up both packet receivers and the disconnect
 * cleanup, so nothing here runs until it has been called. Each packet is resolved to a canvas by
 * targetOf and then checked by refusalFor. Both steps use a per-player Painter entry keyed by
 * UUID, which is shared by the edit and sign paths. Accepted edits are applied and relayed to
 * other viewers, while refused ones trigger a throttled resend of the whole canvas.
 */
package dev.elnedor.journeyclient.feature.painting.server

import dev.elnedor.journeyclient.feature.painting.PaintingConfig
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasData
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasPatch
import dev.elnedor.journeyclient.feature.painting.network.ClientboundOpenCanvasEditor
import dev.elnedor.journeyclient.feature.painting.network.ServerboundCanvasEdit
import dev.elnedor.journeyclient.feature.painting.network.ServerboundSignCanvas
import net.fabricmc.fabric.api.networking.v1.PlayerLookup
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import java.util.UUID

/**
 * Server-side gatekeeping for [ServerboundCanvasEdit] and [ServerboundSignCanvas].
 *
 * An accepted edit or signature passes these gates, in order:
 *  1. the sender is within a per-second edit/byte budget,
 *  2. the canvas is alive and the sender is holding the Painting Tool,
 *  3. the canvas is not locked,
 *  4. the sender is within [PaintingConfig.editReach] of the canvas, and
 *  5. the sender passes the [PaintingPermissions] check for the canvas.
 */
object CanvasEditing {

    /** Per-player bookkeeping for the rate budget and the cached protection verdict. */
    private class Painter {
        /**
         * The one-second rate window: the tick it started on, plus the edits and patch bytes
         * charged to it so far.
         */
        var windowStart = 0
        var editsInWindow = 0
        var bytesInWindow = 0L
        /**
         * Cache of the last passed permission check: the canvas id it applies to (-1 for none) and
         * the tick at which it expires.
         */
        var permittedCanvas = -1
        var permittedUntil = 0
        /** Server tick of the last denial that resent the full canvas (resync throttle). */
        var lastResync = -TICKS_PER_SECOND
    }

    private const val TICKS_PER_SECOND = 20

    /**
     * Entries are created on a player's first packet by getOrPut and dropped when that player
     * disconnects.
     */
    private val painters = HashMap<UUID, Painter>()

    fun register() {
        ServerPlayNetworking.registerGlobalReceiver(ServerboundCanvasEdit.id) { payload, context ->
            handleEdit(context.player(), payload)
        }
        ServerPlayNetworking.registerGlobalReceiver(ServerboundSignCanvas.id) { payload, context ->
            handleSign(context.player(), payload)
        }
        // Drop the player's bookkeeping when they leave, so entries do not pile up.
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ -> painters.remove(handler.player.uuid) }
    }

    /** Open this player's editor on [canvas] if they may change it. */
    fun open(player: ServerPlayer, canvas: CanvasEntity) {
        // Opening the editor grants nothing by itself, because every later edit is checked again
        // by refusalFor.
        if (!CanvasInteractions.mayChange(player, canvas)) return
        ServerPlayNetworking.send(player, ClientboundOpenCanvasEditor(canvas.id))
    }

    /**
     * Returns null for a dead or spectating player, an unknown id, a non-canvas entity, a dead
     * canvas, or a canvas the player is not tracking. The callers then drop the packet silently,
     * with no resync or message.
     */
    private fun targetOf(player: ServerPlayer, entityId: Int): CanvasEntity? =
        if (!player.isAlive || player.isSpectator) null
        else (player.level().getEntity(entityId) as? CanvasEntity)
            ?.takeIf { it.isAlive && PlayerLookup.tracking(it).contains(player) }

    private fun handleEdit(player: ServerPlayer, edit: ServerboundCanvasEdit) {
        val canvas = targetOf(player, edit.entityId) ?: return
        val painter = painters.getOrPut(player.uuid) { Painter() }
        val tick = player.level().server.tickCount

        // The patch body size is what gets charged against the byte budget.
        val blocked = refusalFor(player, canvas, painter, tick, edit.patch.body.size)

        // A patch that passes every gate but that applyPatch rejects is also rolled back, but
        // without a message because there is no refusal key.
        if (blocked != null || !canvas.applyPatch(edit.patch)) {
            // Roll the sender back to the server's pixels, at most once per second.
            if (tick - painter.lastResync >= TICKS_PER_SECOND) {
                painter.lastResync = tick
                ServerPlayNetworking.send(
                    player,
                    ClientboundCanvasData(canvas.id, canvas.pixels.width, canvas.pixels.height, canvas.encodedPixels()),
                )
                // The message travels only with a resync, so denials inside the throttle window
                // are silent.
                if (blocked != null) {
                    player.sendOverlayMessage(Component.translatable(blocked))
                }
            }
            return
        }

        // Accepted: record it and relay the patch to everyone else tracking the canvas.
        canvas.record(player, CanvasHistory.Action.PAINTED)
        val relay = ClientboundCanvasPatch(canvas.id, edit.patch)
        for (viewer in PlayerLookup.tracking(canvas)) {
            // The sender is skipped because their own client already shows the change.
            if (viewer != player) ServerPlayNetworking.send(viewer, relay)
        }
    }

    /**
     * Apply a signature under the sender's scoreboard name. It passes the same gates as an
     * edit, and additionally needs a non-empty title and a canvas that is not blank.
     */
    private fun handleSign(player: ServerPlayer, sign: ServerboundSignCanvas) {
        val canvas = targetOf(player, sign.entityId) ?: return
        val painter = painters.getOrPut(player.uuid) { Painter() }
        val title = CanvasArt.Signature.clean(sign.title, CanvasArt.Signature.MAX_TITLE_LENGTH)

        // Charges zero bytes, so a signature uses only the edit-count budget. The title and blank
        // checks run only once every shared gate has passed.
        val refusal = refusalFor(player, canvas, painter, player.level().server.tickCount, 0)
            ?: when {
                title.isEmpty() -> "journeyclient.painting.sign.no_title"
                canvas.isBlank() -> "journeyclient.painting.sign.blank"
                else -> null
            }
        if (refusal != null) {
            player.sendOverlayMessage(Component.translatable(refusal))
            return
        }

        val name = player.scoreboardName
        // Replaces any existing signature without checking for one first.
        canvas.signature = CanvasArt.Signature(title, name, 0)
        canvas.record(player, CanvasHistory.Action.SIGNED)
        player.level().playSound(null, canvas.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 1f)
        player.sendOverlayMessage(Component.translatable("journeyclient.painting.sign.done", title))
    }

    /**
     * Run the shared gate sequence and return the denial message, or `null` when the
     * sender may proceed. Split out so edits and signatures are refused by exactly the
     * same rules.
     */
    private fun refusalFor(
        player: ServerPlayer,
        canvas: CanvasEntity,
        painter: Painter,
        now: Int,
        bytes: Int,
    ): String? {
        val config = PaintingConfig.current

        // Gate 1 — rate budget: charge the request against a one-second window before
        // any other check runs.
        if (now - painter.windowStart >= TICKS_PER_SECOND) {
            painter.windowStart = now
            painter.editsInWindow = 0
            painter.bytesInWindow = 0L
        }
        // Counters rise before the limit check, so refused requests still use up the budget. With
        // maxEditsPerSecond at 10, the eleventh request in a window and every request after it are
        // refused.
        painter.editsInWindow++
        painter.bytesInWindow += bytes
        if (painter.editsInWindow > config.maxEditsPerSecond ||
            painter.bytesInWindow > config.maxEditBytesPerSecond
        ) {
            return "journeyclient.painting.too_fast"
        }

        // Gate 2 — equipment, then lock, each with its own message.
        if (!canvas.isAlive || !player.isHolding(PaintingContent.PAINTING_TOOL)) {
            return "journeyclient.painting.need_brush"
        }
        if (canvas.locked) return CanvasInteractions.lockedMessage(canvas)

        // Gate 3 — reach, measured against the canvas's bounding box.
        if (canvas.boundingBox.distanceToSqr(player.eyePosition) > config.editReach * config.editReach) {
            return "journeyclient.painting.too_far"
        }

        // Gate 4 — protection. A granted verdict is cached for one second per canvas.
        if (painter.permittedCanvas != canvas.id || now >= painter.permittedUntil) {
            if (!PaintingPermissions.canEdit(player, canvas)) {
                painter.permittedCanvas = -1
                return "journeyclient.painting.no_edit_permission"
            }
            painter.permittedCanvas = canvas.id
            painter.permittedUntil = now + TICKS_PER_SECOND
        }

        return null
    }
}
