/*
 * Keeps, on the server, each player's set of marked canvases and turns join packets from the
 * client into marking, sweeping or gluing. The packet receiver limits how often a player may send
 * join gestures. It then passes the packet to handle, which checks the player and both canvases
 * again and then calls toggle, fills the selection from a sweep, or calls combine. Every path
 * reads the marks through liveSelection, which drops canvases that are gone. After each accepted
 * packet, sync sends the server's current marks back to the client.
 */
package dev.elnedor.journeyclient.feature.painting.server

import dev.elnedor.journeyclient.feature.painting.PaintingConfig
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasGeometry
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.entity.CanvasSweep
import dev.elnedor.journeyclient.feature.painting.network.ClientboundGlueSelection
import dev.elnedor.journeyclient.feature.painting.network.ServerboundJoinCanvases
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID

/**
 * Per-player glue selections and the gestures that act on them.
 *
 * A canvas is shared by every player who can see it, so the "marked" state lives here, keyed by
 * player UUID, and is dropped on disconnect. A gesture either marks canvases ([toggle] or a sweep)
 * or stitches the selection into one canvas ([combine]). The packet handler re-validates everything
 * the client sent and then sends the real selection back to the client.
 */
object GlueSelections {

    /** Upper bound on how many canvases one selection may hold. */
    private const val MAX_SELECTED = 256

    private val logger: Logger = LoggerFactory.getLogger("JourneyClient/Painting")

    /**
     * Maps a player UUID to the UUIDs of the canvases they marked, in the order they were marked.
     * Because of that order, the first canvas that still exists decides the facing that combine
     * checks. liveSelection removes an entry once its set becomes empty.
     */
    private val selections = HashMap<UUID, LinkedHashSet<UUID>>()

    // Per-player rate limit on join gestures, counted in one-second (20-tick) windows.
    private class Pace(var windowStart: Int, var gestures: Int)
    /**
     * Holds one pace per player. A disconnect removes it together with that player's marks.
     */
    private val paces = HashMap<UUID, Pace>()

    fun register() {
        // Players leave without ceremony; their marks would otherwise outlive them in this map.
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            selections.remove(handler.player.uuid)
            paces.remove(handler.player.uuid)
        }
        ServerPlayNetworking.registerGlobalReceiver(ServerboundJoinCanvases.id) { payload, context ->
            val now = context.player().level().server.tickCount
            val pace = paces.getOrPut(context.player().uuid) { Pace(now, 0) }
            if (now - pace.windowStart >= 20) { pace.windowStart = now; pace.gestures = 0 }
            if (++pace.gestures <= PaintingConfig.current.maxJoinGesturesPerSecond) {
                // Because sync sits in finally, it still runs when handle returns early or throws.
                // The exception itself still propagates.
                try {
                    handle(context.player(), payload)
                } finally {
                    // Send the server's selection back: the client's outlines are only a guess.
                    sync(context.player())
                }
            }
        }
    }

    /**
     * Returns early unless the player is alive, is not a spectator and holds the joining item. It
     * then branches on anchorId: no canvas means a join on empty space, the same canvas at both
     * ends means a single canvas, and two canvases mean a sweep.
     */
    private fun handle(player: ServerPlayer, gesture: ServerboundJoinCanvases) {
        if (!player.isAlive || player.isSpectator || !player.isHolding(PaintingContent.JOINING_ITEM)) return
        val level = player.level()
        val anchor = level.getEntity(gesture.anchorId) as? CanvasEntity
        if (anchor == null) {
            // Off-canvas join gesture = glue the whole selection; nothing else to do here.
            if (gesture.join && gesture.anchorId == ServerboundJoinCanvases.NONE && !selections[player.uuid].isNullOrEmpty()) combine(player)
            return
        }
        // The second canvas of a sweep may be gone by the time the packet lands, so fall back to the anchor.
        val end = (level.getEntity(gesture.endId) as? CanvasEntity) ?: anchor
        // Client-supplied ids, so re-validate both ends on their own.
        if (!inReach(player, anchor) || !inReach(player, end)) return

        // This case also covers a sweep whose end canvas could not be found, because end fell back
        // to anchor.
        if (end == anchor) {
            // Single canvas: toggle (or combine, when that is what was asked for).
            if (gesture.join) combine(player) else toggle(player, anchor)
            return
        }

        // A drag: mark every valid canvas the cursor swept over. The server re-checks every
        // candidate itself so a tampered packet cannot widen what can be marked.
        val swept = CanvasSweep.between(anchor, end)
            .take(MAX_SELECTED)
            .filter { inReach(player, it) && CanvasInteractions.mayChange(player, it, false) }
        // The cap is applied before the filter. So when the sweep returns more than 256 canvases,
        // only the first 256 are checked, and fewer may remain after filtering.
        if (swept.isEmpty()) {
            // Nothing markable under the whole drag: the selection is dropped.
            selections.remove(player.uuid)
            CanvasInteractions.mayChange(player, anchor) // result unused; re-checked on the anchor
            return
        }

        // A successful sweep replaces the old marks completely. The count announced is swept.size,
        // and when join is set the new selection is glued at once.
        val selection = selections.getOrPut(player.uuid) { LinkedHashSet() }
        selection.clear() // a drag is a fresh answer, not an extension of the last
        swept.mapTo(selection) { it.uuid }
        if (gesture.join) combine(player) else announce(player, anchor, swept.size)
    }

    /**
     * Measures the squared distance from the eye to the nearest point of the canvas box, so no
     * square root is needed. It is 0 inside the box, and the limit is 20 × 20 = 400.
     */
    private fun inReach(player: ServerPlayer, canvas: CanvasEntity): Boolean =
        canvas.isAlive && canvas.boundingBox.distanceToSqr(player.eyePosition) <= REACH * REACH

    private fun toggle(player: ServerPlayer, canvas: CanvasEntity) {
        // Same gate as the other edit paths.
        if (!CanvasInteractions.mayChange(player, canvas)) return

        // liveSelection must run before getOrPut. Pruning can delete the map entry, and getOrPut
        // then puts in the set this method goes on to change.
        val marked = liveSelection(player)
        val selection = selections.getOrPut(player.uuid) { LinkedHashSet() }
        // Clicking a canvas that is already marked only unmarks it. A new mark first clears the
        // set if any live mark lies on another wall.
        if (!selection.remove(canvas.uuid)) {
            // Selections are single-wall: selecting a canvas on another surface starts over.
            if (marked.any { !CanvasSweep.onSameWall(it, canvas) }) selection.clear()
            // At the cap, the new canvas is not added, and nothing is announced or sent back from
            // here.
            if (selection.size >= MAX_SELECTED) return
            selection.add(canvas.uuid)
        }
        announce(player, canvas, selection.size)
    }

    private fun announce(player: ServerPlayer, at: CanvasEntity, selected: Int) {
        // With a null player argument, the sound is heard by every nearby player, including the
        // one who acted.
        player.level().playSound(
            null, at.blockPosition(), slimePlaceSound(), SoundSource.PLAYERS, 0.6f, 1.4f
        )
        player.sendOverlayMessage(Component.translatable("journeyclient.painting.glue.selected", selected))
    }

    private fun slimePlaceSound(): SoundEvent =
        SoundEvents.SLIME_BLOCK.placeSound().orElseThrow().value()

    /** Glues the marked canvases into one, if they tile a rectangle on their shared wall. */
    fun combine(player: ServerPlayer) {
        // The checks run in this order: count, reach, facing and rectangle, size limits,
        // permission, and the item in hand. Each failure returns before anything in the world
        // changes, and the selection is kept.
        val canvases = liveSelection(player)
        if (canvases.size < 2) {
            player.sendOverlayMessage(Component.translatable("journeyclient.painting.glue.need_two"))
            return
        }
        // Re-validate reach here, not just client-side.
        if (canvases.any { !inReach(player, it) }) {
            player.sendOverlayMessage(Component.translatable("journeyclient.painting.too_far"))
            return
        }
        // canvases[0] is the earliest marked canvas that still exists.
        val direction = canvases[0].direction
        val rects = canvases.map { it.wallRect() }
        // Only canvases facing the same way can form one rectangle.
        val union = if (canvases.all { it.direction == direction }) {
            CanvasGeometry.union(rects)
        } else null
        if (union == null) {
            player.sendOverlayMessage(Component.translatable("journeyclient.painting.glue.not_rectangle"))
            return
        }
        val limits = PaintingConfig.current
        // Exceeding any one limit is enough. Example: with maxWidth 8, a 10×2 union is refused
        // even if its area fits.
        val over = union.width > limits.maxWidth || union.height > limits.maxHeight || union.area > limits.maxArea
        if (over) {
            player.sendOverlayMessage(Component.translatable("journeyclient.painting.glue.too_big", union.width, union.height,
                limits.maxWidth, limits.maxHeight, limits.maxArea))
            return
        }
        // Every source is replaced by the result, so each must be a canvas this player may change.
        if (canvases.any { !CanvasInteractions.mayChange(player, it) }) return
        // InteractionHand.entries lists the main hand before the off hand, so the main hand's item
        // wins when both qualify. combine is public, so it checks the item again here.
        val stack = InteractionHand.entries.map { player.getItemInHand(it) }
            .firstOrNull { it.`is`(PaintingContent.JOINING_ITEM) } ?: return

        // Each source's pixel data is placed at its own rectangle inside the union.
        val pixels = CanvasGeometry.stitch(
            union, rects.zip(canvases.map { it.pixels })
        )
        // The sign of viewRightSign decides which corner of the union becomes the anchor. A wall
        // facing along Z runs along X with its plane on Z; any other facing runs along Z with its
        // plane on X.
        val (anchorHorizontal, anchorY) = CanvasGeometry.anchorOf(union, CanvasEntity.viewRightSign(direction))
        val anchor = if (direction.axis == Direction.Axis.Z) {
            BlockPos(anchorHorizontal, anchorY, union.plane)
        } else {
            BlockPos(union.plane, anchorY, anchorHorizontal)
        }
        val level = player.level()
        val glued = CanvasEntity(level, anchor, direction, union.width, union.height)
        // The new entity must cover exactly the union and accept the stitched pixels.
        if (glued.wallRect() != union || !glued.setPixels(pixels)) {
            logger.error(
                "Glued canvas at {} would cover {} instead of {}; aborting",
                anchor, glued.wallRect(), union
            )
            return
        }
        // The result glows if any of the sources did.
        glued.glowInk = canvases.any { it.glowInk }
        // Carry the sources' histories forward into the glued canvas.
        glued.history = canvases.fold(CanvasHistory.EMPTY) { acc, c -> acc.merge(c.history) }
        // The glue entry is recorded after the merge, so it comes last in the combined history.
        glued.record(player, CanvasHistory.Action.GLUED)
        // If spawning fails, the item, the originals and the selection all stay as they were.
        if (!level.addFreshEntity(glued)) {
            // Abort before any discard/consume so the originals stay intact.
            logger.error("Could not spawn the glued canvas at {}; leaving the originals in place", anchor)
            return
        }
        // The sources are discarded only after the new canvas exists.
        canvases.forEach(CanvasEntity::discard)

        level.playSound(null, glued.blockPosition(), slimePlaceSound(), SoundSource.PLAYERS, 1f, 0.9f)
        // Players with infinite materials keep their item.
        if (!player.hasInfiniteMaterials()) stack.shrink(1)
        // The entry is removed first, so sync sends an empty list and the client clears its
        // outlines.
        selections.remove(player.uuid)
        sync(player)
        player.sendOverlayMessage(
            Component.translatable("journeyclient.painting.glue.combined", union.width, union.height)
        )
    }

    /** The marked canvases that still exist, pruning ids whose entities are gone. */
    private fun liveSelection(player: ServerPlayer): List<CanvasEntity> {
        // Prunes through the iterator, in place, so the stored set stops naming missing or dead
        // canvases.
        val ids = selections[player.uuid] ?: return emptyList()
        val level = player.level()
        val live = ArrayList<CanvasEntity>(ids.size)
        val iterator = ids.iterator()
        while (iterator.hasNext()) {
            val canvas = level.getEntity(iterator.next()) as? CanvasEntity
            if (canvas == null || !canvas.isAlive) {
                iterator.remove()
            } else {
                live.add(canvas)
            }
        }
        // Removes the entry once it is empty, so no empty set stays in the map.
        if (ids.isEmpty()) selections.remove(player.uuid)
        return live
    }

    /** How many canvases this player currently has marked (0 once a stale selection is pruned). */
    fun markedCount(player: ServerPlayer): Int = liveSelection(player).size

    /**
     * Tells [player] which canvases are marked, so the server's answer is the one the client shows.
     */
    private fun sync(player: ServerPlayer) {
        // Sends network entity ids instead of UUIDs.
        val ids = liveSelection(player).map(CanvasEntity::getId).toIntArray()
        ServerPlayNetworking.send(player, ClientboundGlueSelection(ids))
    }

    /**
     * Measured in blocks from the eye to the canvas box, not to its centre.
     */
    private const val REACH = 20.0
}
