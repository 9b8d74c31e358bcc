/*
 * Turns a drag with the joining item across canvases into a join request for the server. A drag
 * starts when the glue gesture hook fires or when the item is used while aimed at a canvas.
 * `begin` records the anchor and end canvases. On every end-of-tick, `tick` either moves the end
 * while use is held or, on release, sends both ids and clears them. The preview lives in
 * `GlueHighlights` and stays for `ANSWER_TIMEOUT` ticks after release, unless `reset` or a new
 * drag clears it first.
 */
package dev.elnedor.journeyclient.feature.painting

import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.entity.CanvasSweep
import dev.elnedor.journeyclient.feature.painting.network.ServerboundJoinCanvases
import dev.elnedor.journeyclient.feature.painting.render.GlueHighlights
import dev.elnedor.journeyclient.feature.painting.server.CanvasInteractions

import it.unimi.dsi.fastutil.ints.IntOpenHashSet

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.client.Minecraft
import net.minecraft.client.player.LocalPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.phys.HitResult

/**
 * Drag-to-connect for the joining item: using it on a canvas and dragging (holding use)
 * across canvases on the same wall selects the stretch between the first and the last one.
 *
 * On release the selection is sent to the server as a join request, flagged when shift was
 * held. The local preview is kept for a short while after the release.
 */
internal object GlueSweep {

    /** Ticks to hold the local preview waiting for the server's selection answer. */
    private const val ANSWER_TIMEOUT = 40

    /**
     * First canvas of the drag. It is non-null exactly while a drag runs, and that blocks both
     * `begin` and the item callback from starting a second one.
     */
    private var anchor: CanvasEntity? = null
    /**
     * Last canvas the drag reached on the anchor's wall. It starts equal to the anchor, so a plain
     * click selects one frame.
     */
    private var end: CanvasEntity? = null

    /** Shift was down when the drag began; sent along with the release. */
    private var sneaking = false

    /** Countdown after release; the preview is cleared when it runs out. */
    private var awaitingAnswer = 0

    /**
     * Each call adds another listener to each event, so this must run once at client setup.
     */
    fun register() {
        // Clicking glue on an eligible frame starts the drag.
        CanvasInteractions.clientJoinGesture = { begin(it) }
        // Using the joining item on a canvas starts a drag; shift-using it elsewhere sends
        // a request without canvases while a confirmed selection exists.
        UseItemCallback.EVENT.register { player, level, hand ->
            if (level.isClientSide && player is LocalPlayer &&
                player.getItemInHand(hand).`is`(PaintingContent.JOINING_ITEM) && anchor == null
            ) {
                // This is null both when no canvas is in range and when a block sits in front of
                // the canvas.
                val aim = aimedAt(player)
                when {
                    aim != null -> begin(aim)
                    // Reached only when no canvas was aimed at. It sends ids -1, -1 with the flag
                    // forced true, and only while a confirmed selection exists.
                    player.isShiftKeyDown && GlueHighlights.confirmed().isNotEmpty() ->
                        ClientPlayNetworking.send(ServerboundJoinCanvases(ServerboundJoinCanvases.NONE, ServerboundJoinCanvases.NONE, true))
                }
            }
            // Returning PASS leaves normal item use to continue, whether or not a drag began.
            InteractionResult.PASS
        }
        ClientTickEvents.END_CLIENT_TICK.register { client -> tick(client) }
    }

    /** True while a drag is in progress. */
    val active: Boolean get() = anchor != null

    /** Drop the local selection and its preview (world leave, item put away). */
    fun reset() {
        // Zeroing the countdown stops a pending post-release timer from clearing a preview shown
        // later.
        anchor = null
        end = null
        awaitingAnswer = 0
        GlueHighlights.preview(null)
    }

    private fun begin(canvas: CanvasEntity) {
        if (anchor != null) return
        anchor = canvas
        end = canvas
        // The shift state is captured when the drag starts, then OR-ed with the state at release,
        // so shift at either moment sets the flag.
        sneaking = Minecraft.getInstance().player?.isShiftKeyDown ?: false
        // A new drag cancels any pending countdown, so the old timer cannot wipe this drag's
        // preview.
        awaitingAnswer = 0
        showPreview()
    }

    private fun tick(client: Minecraft) {
        // The countdown runs before the anchor check, so it keeps going after release when no drag
        // is active.
        if (awaitingAnswer > 0) {
            awaitingAnswer--
            if (awaitingAnswer == 0) GlueHighlights.preview(null)
        }
        val anchor = anchor ?: return
        val player = client.player
        // The drag is aborted without sending anything if the player is gone, the anchor is dead
        // or in another level, the item is not held, or any screen is open.
        if (player == null || !anchor.isAlive || anchor.level() !== client.level ||
            !player.isHolding(PaintingContent.JOINING_ITEM) || client.gui.screen() != null
        ) {
            reset()
            return
        }
        if (client.options.keyUse.isDown) {
            // Still dragging: the frame under the crosshair extends the selection.
            val over = CanvasSweep.lookedAt(
                player.level(),
                player.eyePosition,
                player.lookAngle,
                CanvasSweep.REACH
            )
            // Looking at nothing, at the same end, or at another wall keeps the previous end, so
            // the selection never empties mid-drag.
            if (over != null && over !== end && CanvasSweep.onSameWall(anchor, over)) {
                end = over
                showPreview()
            }
        } else {
            // Released: send the dragged stretch, falling back to the anchor if the end is gone.
            val release = end?.takeIf { it.isAlive } ?: anchor
            // The request carries both entity ids; when the drag never left the anchor, both ids
            // are the same.
            ClientPlayNetworking.send(
                ServerboundJoinCanvases(anchor.id, release.id, sneaking || player.isShiftKeyDown)
            )
            // `this.` is needed because the local `anchor` shadows the field.
            this.anchor = null
            this.end = null
            // The preview stays for 40 ticks, and `tick` clears it when the count reaches zero.
            awaitingAnswer = ANSWER_TIMEOUT
        }
    }

    private fun showPreview() {
        val anchor = anchor ?: return
        val end = end ?: anchor
        GlueHighlights.preview(
            when {
                // For a multi-frame drag, the preview is the ids `CanvasSweep.between` yields for
                // the stretch from anchor to end.
                end !== anchor -> IntOpenHashSet(CanvasSweep.between(anchor, end).map { it.id })
                // A single frame: no preview when sneaking, otherwise toggle it in the confirmed selection.
                sneaking -> null
                else -> IntOpenHashSet(GlueHighlights.confirmed()).also { ids ->
                    if (!ids.remove(anchor.id)) ids.add(anchor.id)
                }
            }
        )
    }

    /** The canvas the player is aiming at, unless a block lies in front of it. */
    private fun aimedAt(player: LocalPlayer): CanvasEntity? {
        val canvas = CanvasSweep.lookedAt(
            player.level(), player.eyePosition, player.lookAngle, CanvasSweep.REACH
        ) ?: return null
        // This finds the nearest block along the look ray, ignoring fluids; a MISS means nothing
        // can hide the canvas.
        val hit = player.pick(CanvasSweep.REACH, 1f, false)
        if (hit.type == HitResult.Type.MISS) return canvas
        val eye = player.eyePosition
        // This is the squared distance to where the ray enters the canvas box, grown by 0.05. If
        // the ray misses the box, it is 0.0 and the canvas is kept. For example, a canvas at 3
        // blocks (9.0) in front of a block at 4 (16.0) is returned.
        val canvasDistance = canvas.boundingBox.inflate(0.05)
            .clip(eye, eye.add(player.lookAngle.scale(CanvasSweep.REACH)))
            .map { it.distanceToSqr(eye) }
            .orElse(0.0)
        return canvas.takeIf { canvasDistance <= hit.location.distanceToSqr(eye) }
    }
}
