/*
 * Turns canvas pictures into registered dynamic textures for item icons, keyed by picture and
 * revision. Each frame, of() returns a cached texture, draws pixels held by remember(), or queues
 * a picture that is not local in wanted. tick() then sends up to 64 wanted pictures per call and
 * records them in asked, and receive() draws only answers that were asked for. Icons pushed out of
 * the cache go to retired and are released on the next tick instead of at once. The maps have no
 * locking, and remember() returns early when called off the client thread.
 */
package dev.elnedor.journeyclient.feature.painting.render

import dev.elnedor.journeyclient.core.render.DynamicImageTexture
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.network.ClientboundPicture
import dev.elnedor.journeyclient.feature.painting.network.ServerboundRequestPictures
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.client.Minecraft
import net.minecraft.resources.Identifier
import kotlin.math.max

/**
 * Inventory item icons for canvases, drawn into dynamic textures. Pictures that are not known
 * locally are requested from the server in batches.
 */
object CanvasThumbnails {
    /** How many icons are kept at once. */
    private const val CAPACITY = 256

    /** How long an identifier is allowed to stay unanswered before it is asked for again. */
    private const val RETRY_TICKS = 20 * 5

    /** How many remembered pictures are kept before the oldest go. */
    private const val MAX_SEEN = 16

    /**
     * Access-ordered (third argument true), so each read in of() refreshes an entry and the least
     * recently drawn icon is eldest. The 257th icon pushes that eldest one out.
     */
    private val cache = object : LinkedHashMap<PictureId, Shown>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<PictureId, Shown>): Boolean {
            if (size <= CAPACITY) return false
            // Evicted icons are released on the next tick.
            retired.add(eldest.value)
            return true
        }
    }

    /** Replaced and evicted icons, released on the next tick. */
    private val retired = ArrayList<Shown>()

    /** Pixels remembered for pictures not shown yet, drawn instead of asked for. */
    private val seen = object : LinkedHashMap<PictureId, Seen>() {
        // Insertion-ordered, so the 17th remembered picture drops the first one stored.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<PictureId, Seen>): Boolean =
            size > MAX_SEEN
    }

    /**
     * Highest revision wanted per picture since the last batch. Insertion order decides which 64
     * are sent first.
     */
    private val wanted = LinkedHashMap<PictureId, Int>()
    /**
     * When each picture was last requested and for which revision. Entries stay until a good
     * enough answer arrives.
     */
    private val asked = HashMap<PictureId, Ask>()

    private var tick = 0L
    private var nextId = 0

    /**
     * The texture to draw for [art] this frame.
     *
     * An older cached texture is returned while a newer revision is being requested, so the icon
     * changes once instead of vanishing.
     */
    fun of(art: CanvasArt): Identifier? {
        val picture = art.picture ?: return null
        val shown = cache[picture]
        if (shown != null && shown.revision >= art.revision) return shown.texture

        // Remembered pixels are shown without a request.
        seen[picture]?.let {
            if (it.revision >= art.revision) {
                seen.remove(picture)
                return show(picture, it.revision, it.pixels)
            }
        }

        if (!picture.isLocal) {
            // Asked for again only for a newer revision or after the retry delay.
            val last = asked[picture]
            // Merging with max keeps the higher revision: wanting 3 and then 5 leaves 5.
            if (last == null || art.revision > last.revision || tick - last.tick >= RETRY_TICKS) wanted.merge(picture, art.revision, ::max)
        }

        // Null when nothing is cached, otherwise the older revision's texture.
        return shown?.texture
    }

    /** The revision cached for [picture], null when it has never been shown here. */
    fun revisionOf(picture: PictureId): Int? = cache[picture]?.revision

    /**
     * Keeps pixels for a picture newer than anything held for it, so they are drawn instead of
     * asked for.
     */
    fun remember(picture: PictureId, revision: Int, pixels: CanvasPixels) {
        // Only the client thread touches the caches.
        if (!Minecraft.getInstance().isSameThread()) return
        // -1 stands for nothing held, so any revision of 0 or more is taken when no entry exists.
        if ((cache[picture]?.revision ?: -1) >= revision) return
        if ((seen[picture]?.revision ?: -1) >= revision) return
        seen[picture] = Seen(revision, pixels.copy())
    }

    /** Releases retired icons and requests up to 64 wanted pictures. */
    fun tick() {
        tick++

        if (retired.isNotEmpty()) {
            for (shown in retired) shown.release()
            retired.clear()
        }

        if (wanted.isEmpty() || !ClientPlayNetworking.canSend(ServerboundRequestPictures.id)) return

        // The pairs are copied into a list first, so removing them from wanted below does not
        // disturb the iteration.
        val batch = wanted.entries.take(ServerboundRequestPictures.MAX_PICTURES).map { it.key to it.value }
        // Pruned only past 1024 entries. Entries whose retry delay has passed are dropped, because
        // of() would ask for them again anyway.
        if (asked.size > 1024) asked.values.removeIf { tick - it.tick >= RETRY_TICKS }
        for ((picture, revision) in batch) {
            wanted.remove(picture)
            asked[picture] = Ask(tick, revision)
        }
        ClientPlayNetworking.send(ServerboundRequestPictures(batch.map { it.first }))
    }

    /** Shows a requested picture that arrived, and forgets the request once it is answered. */
    fun receive(answer: ClientboundPicture) {
        // Answers for pictures never asked for, or already answered, are ignored.
        val ask = asked[answer.picture] ?: return

        // A missing answer keeps the ask, so of() asks again once the retry delay passes.
        if (answer.isMissing) return

        val pixels = CanvasPixels.decode(answer.width, answer.height, answer.data) ?: return

        // Drawn only when newer than the cached icon.
        if ((cache[answer.picture]?.revision ?: -1) < answer.revision) show(answer.picture, answer.revision, pixels)

        // An answer older than the asked revision keeps the ask, so the newer answer is still
        // accepted later.
        if (answer.revision >= ask.revision) asked.remove(answer.picture)
    }

    private fun show(picture: PictureId, revision: Int, pixels: CanvasPixels): Identifier {
        val image = DynamicImageTexture("Canvas item", pixels.width, pixels.height, false)
        CanvasTextures.compose(pixels, image.pixels)
        image.upload()

        // Each icon gets a fresh path, so a replacement never reuses the path of a texture not yet
        // released.
        val texture = PaintingContent.id("dynamic/item/${nextId++}")
        image.register(texture)

        // put returns the icon it replaced, which is retired rather than released while it may
        // still be drawn.
        cache.put(picture, Shown(revision, texture, image))?.let(retired::add)
        return texture
    }

    /** Releases every icon and forgets all pictures and requests. */
    fun clear() {
        // Released at once here, not deferred to tick.
        for (shown in cache.values) shown.release()
        for (shown in retired) shown.release()
        cache.clear()
        retired.clear()
        seen.clear()

        wanted.clear()
        asked.clear()
    }

    private class Shown(val revision: Int, val texture: Identifier, val image: DynamicImageTexture) {
        fun release() = image.release(texture)
    }

    private class Seen(val revision: Int, val pixels: CanvasPixels)

    /** The revision an ask was made for, kept with it so a higher one can be told apart. */
    private class Ask(val tick: Long, val revision: Int)
}
