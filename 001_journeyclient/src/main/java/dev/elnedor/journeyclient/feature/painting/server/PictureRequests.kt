/*
 * Queues picture requests from each player and sends the stored pictures back from the end-of-tick
 * handler. Each player has a Viewer holding a deduplicated queue and some counters. enqueue fills
 * the queue, serve drains a few entries per tick by fetching from the current CanvasGallery, and
 * deliver sends either the picture or a missing reply. The per-second counters reset together once
 * a 20-tick window has passed, and a player's entry is dropped on disconnect. register must run
 * once before any of this happens.
 */
package dev.elnedor.journeyclient.feature.painting.server

import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.network.ClientboundPicture
import dev.elnedor.journeyclient.feature.painting.network.ServerboundRequestPictures
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.UUID

/**
 * Answers a player's requests for the pictures of her canvases.
 *
 * Requests are queued per player and served a few at a time each server tick. The work is rationed: how many
 * requests a player may make in a second, how many pictures may wait in her queue, how many may be started in a
 * tick, how many may be loading at once, and how many bytes may be sent in a second.
 */
internal object PictureRequests {

    private const val TICKS_PER_SECOND = 20

    /** How many may be waiting before the newest are refused. */
    private const val MAX_QUEUED = 256

    /** How many requests a player may make in a second before the rest are dropped. */
    private const val MAX_REQUESTS_PER_SECOND = 40

    /** How many pictures may be started in one tick. */
    private const val MAX_STARTED_PER_TICK = 8

    /** How many replies a player may be waiting on. */
    private const val MAX_LOADING = 16

    /** How many bytes of pixel data may be sent in a second. */
    private const val MAX_BYTES_PER_SECOND = 1024 * 1024

    /**
     * There is no locking on this map. The tick and disconnect handlers touch it, and asynchronous
     * fetch completions are routed back through the server as executor rather than touching it
     * from the loading thread.
     */
    private val viewers = HashMap<UUID, Viewer>()

    fun register() {
        ServerPlayNetworking.registerGlobalReceiver(ServerboundRequestPictures.id) { payload, context ->
            enqueue(context.player(), payload.pictures)
        }
        ServerTickEvents.END_SERVER_TICK.register { server -> serve(server) }
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            viewers.remove(handler.player.uuid)
        }
    }

    private fun enqueue(player: ServerPlayer, pictures: List<PictureId>) {
        val viewer = viewers.getOrPut(player.uuid) { Viewer() }
        // Resets the counters once at least 20 ticks have passed. With windowStart 100, a request
        // at tick 119 still counts in the same window, while one at tick 120 starts a new window.
        viewer.roll(player.level().server.tickCount)

        // Requests beyond the per-second limit are dropped whole; otherwise the queue is filled up to its bound.
        if (++viewer.requestsInWindow > MAX_REQUESTS_PER_SECOND) {
            return
        }
        // The queue is a LinkedHashSet, so a picture already waiting is not added twice and
        // first-request order is kept. Pictures beyond the 256th are dropped silently.
        for (picture in pictures) {
            if (viewer.queue.size >= MAX_QUEUED) {
                break
            }
            viewer.queue.add(picture)
        }
    }

    private fun Viewer.roll(now: Int) {
        if (now - windowStart >= TICKS_PER_SECOND) {
            windowStart = now
            requestsInWindow = 0
            bytesInWindow = 0
        }
    }

    private fun serve(server: MinecraftServer) {
        if (viewers.isEmpty()) {
            return
        }
        // With no gallery available, queues are left intact and served on a later tick.
        val gallery = CanvasGallery.current ?: return

        val iterator = viewers.iterator()
        while (iterator.hasNext()) {
            val (uuid, viewer) = iterator.next()
            if (viewer.queue.isEmpty()) {
                continue
            }
            // Players are looked up only for viewers with queued work. If the player is no longer
            // online, the entry and its queue are discarded.
            val player = server.playerList.getPlayer(uuid)
            if (player == null) {
                iterator.remove()
                continue
            }
            viewer.roll(server.tickCount)

            var started = 0
            val queued = viewer.queue.iterator()
            // The byte budget is checked only before each start, so the last picture can overshoot
            // it. At 1,000,000 bytes sent, a 200,000-byte picture still goes out, and nothing more
            // starts until the window rolls.
            while (queued.hasNext() && started < MAX_STARTED_PER_TICK && viewer.loading < MAX_LOADING &&
                viewer.bytesInWindow < MAX_BYTES_PER_SECOND
            ) {
                val picture = queued.next()
                // Removed before fetching, so a later request for the same picture can queue it
                // again while this one is still in flight.
                queued.remove()
                started++

                val found = gallery.fetch(picture)
                if (found.isDone) {
                    // A fetch that has already finished is answered at once without taking a
                    // loading slot. A failed fetch is answered as missing.
                    deliver(player, viewer, picture, if (found.isCompletedExceptionally) null else found.getNow(null))
                } else {
                    // The slot is freed whether the fetch succeeds or fails. On failure, stored is
                    // null and the player gets a missing reply.
                    viewer.loading++
                    // Delivered on the server thread.
                    found.whenCompleteAsync({ stored, _ ->
                        viewer.loading--
                        // Skip if this viewer was removed or replaced in the meantime.
                        if (viewers[uuid] === viewer) {
                            deliver(player, viewer, picture, stored)
                        }
                    }, server)
                }
            }
        }
    }

    private fun deliver(player: ServerPlayer, viewer: Viewer, picture: PictureId, stored: CanvasGallery.Picture?) {
        // Nothing is sent if the client has left or cannot receive the picture payload.
        if (player.hasDisconnected() || !ServerPlayNetworking.canSend(player, ClientboundPicture.id)) {
            return
        }
        if (stored == null) {
            // Missing replies carry no pixel data and do not count against the byte budget.
            ServerPlayNetworking.send(player, ClientboundPicture.missing(picture))
        } else {
            viewer.bytesInWindow += stored.data.size
            ServerPlayNetworking.send(
                player,
                ClientboundPicture(picture, stored.revision, stored.width, stored.height, stored.data),
            )
        }
    }

    private class Viewer {
        val queue = LinkedHashSet<PictureId>()
        /**
         * The tick at which the current one-second window began. requestsInWindow and
         * bytesInWindow reset with it in roll, but loading does not.
         */
        var windowStart = 0
        var requestsInWindow = 0
        var bytesInWindow = 0
        var loading = 0
    }
}
