/*
 * Keeps painted canvas pictures as one file each under a root folder, with an in-memory cache in
 * front of the files. keep and adopt build a Picture and hand it to store, which writes the file
 * and then records the picture in recent, and also in unsaved when the write failed. load and
 * fetch look in recent and unsaved first and only then read the file. The maps and recentBytes are
 * guarded by lock, while file input and output run outside it. register creates an instance at
 * every server start and calls flush after each save and at stop to retry failed writes.
 */
package dev.elnedor.journeyclient.feature.painting.server

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.util.Util
import net.minecraft.world.level.storage.LevelResource
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/**
 * The server's collection of painted canvases, stored under the world's data
 * folder.
 *
 * One file holds one picture, in a folder named by the first two characters of
 * its id.
 *
 * Recently used pictures stay in memory up to a byte budget. [fetch] answers
 * from memory when it can and otherwise reads the file on the background
 * executor, keeping one read per picture in flight. Pictures that could not be
 * written stay in memory and are written again by [flush].
 */
class CanvasGallery(private val root: Path, private val background: Executor) {
    /**
     * Guards recent, recentBytes, unsaved, absent and loading; reads and writes of files happen
     * outside it so a slow disk never holds up other callers.
     */
    private val lock = Any()

    /**
     * Access-ordered, so iteration starts at the least recently used picture, which is the end
     * remember evicts from.
     */
    private val recent = LinkedHashMap<PictureId, Picture>(64, 0.75f, true)
    /**
     * Sum of the data sizes of the pictures in recent, kept in step by remember and forget.
     */
    private var recentBytes = 0L
    /**
     * Pictures whose last write failed; eviction from recent never touches them, so they stay here
     * until flush or a later store writes them.
     */
    private val unsaved = LinkedHashMap<PictureId, Picture>()
    /**
     * Ids whose read found no file, letting fetch answer null without touching disk; capped at
     * MAX_ABSENT by dropping the least recently queried id, and store clears an id as soon as it
     * is written.
     */
    private val absent = object : LinkedHashMap<PictureId, Boolean>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<PictureId, Boolean>): Boolean = size > MAX_ABSENT
    }
    /**
     * One shared future for each id whose background read is still running.
     */
    private val loading = HashMap<PictureId, CompletableFuture<Picture?>>()

    /**
     * Stores the canvas as a picture and returns it. A missing, local or
     * unknown id gets a picture of its own; a picture that already shows the
     * canvas is returned as it is, or sealed when asked to; a changed unsealed
     * picture keeps its id under the next revision, and a changed sealed one
     * is stored under a new id.
     */
    fun keep(
        id: PictureId?,
        pixels: CanvasPixels,
        encoded: ByteArray,
        seal: Boolean,
    ): Picture {
        // An empty encoding throws IllegalArgumentException before anything is read or written.
        require(encoded.isNotEmpty()) { "A blank canvas has no picture to store" }
        // Local ids are never looked up, because the first branch below always gives them a random
        // id.
        val previous = id?.takeUnless { it.isLocal }?.let { load(it) }
        // Example: an unsealed picture at revision 3 given a different canvas becomes revision 4
        // under the same id; had it been sealed, the new canvas would get a random id at revision
        // 1 and the sealed file would stay untouched.
        val picture = when {
            id == null || id.isLocal -> Picture(PictureId.random(), FIRST_REVISION, seal, pixels.width, pixels.height, encoded)
            previous == null -> Picture(id, FIRST_REVISION, seal, pixels.width, pixels.height, encoded)
            // Matching content returns the stored picture with no write, unless sealing is asked
            // of an unsealed one, which is rewritten with its old data and revision and only the
            // seal flag set.
            previous.shows(pixels, encoded) ->
                if (previous.sealed || !seal) return previous
                else Picture(id, previous.revision, true, previous.width, previous.height, previous.data)
            previous.sealed ->
                Picture(PictureId.random(), FIRST_REVISION, seal, pixels.width, pixels.height, encoded)
            else -> Picture(id, previous.revision + 1, seal, pixels.width, pixels.height, encoded)
        }
        store(picture)
        return picture
    }

    /**
     * Stores the pixels under their content's id as a sealed picture at
     * revision 0, unless that id is already known, and returns the id.
     */
    fun adopt(pixels: CanvasPixels): PictureId {
        // The id depends only on the pixels, so adopting the same canvas twice finds the first
        // picture and writes nothing.
        val id = PictureId.ofContent(pixels)
        if (load(id) == null) {
            // Revision 0 marks content-named pictures, apart from the FIRST_REVISION that keep
            // starts at.
            store(Picture(id, 0, true, pixels.width, pixels.height, pixels.encode()))
        }
        return id
    }

    /**
     * Drops an unsealed picture from memory and deletes its file; unknown and
     * sealed pictures are left alone.
     */
    fun forget(id: PictureId) {
        // This lookup may read the file only to learn whether it is sealed; an id with no file
        // returns here.
        val picture = load(id) ?: return
        if (picture.sealed) return
        synchronized(lock) {
            // recentBytes must drop with the entry, or the budget would keep counting bytes no
            // longer held.
            recent.remove(id)?.let { recentBytes -= it.data.size }
            unsaved.remove(id)
        }
        try {
            // A failed delete is only logged; the picture is already gone from memory, so a later
            // load reads that file back in.
            Files.deleteIfExists(fileOf(id))
        } catch (e: IOException) {
            LOGGER.warn("Could not delete canvas picture {}", id, e)
        }
    }

    /**
     * Memory first, then the file; a picture read from disk is cached without displacing one
     * stored meanwhile. A missing file returns null and, unlike in fetch, is not recorded in
     * absent.
     */
    fun load(id: PictureId): Picture? = known(id) ?: read(id)?.also { remember(it, replace = false) }

    /**
     * Offers a picture from memory when it can be; otherwise the file is read
     * on the background executor, sharing one read among all callers for the
     * same id. Ids known to have no file complete with null at once.
     */
    fun fetch(id: PictureId): CompletableFuture<Picture?> = synchronized(lock) {
        // The whole check runs under lock, so two callers cannot both start a read for the same
        // id.
        val picture = recent[id] ?: unsaved[id]
        if (picture != null) return CompletableFuture.completedFuture(picture)
        if (id in absent) return CompletableFuture.completedFuture(null)
        loading[id]?.let { return it }
        // On completion the entry leaves loading and the result is recorded; the error argument is
        // never consulted. If the read already finished before also runs, its callback has already
        // run, so the future is not put into loading, where nothing would remove it.
        CompletableFuture.supplyAsync({ read(id) }, background).whenComplete { found, _ ->
            synchronized(lock) {
                loading.remove(id)
                if (found != null) remember(found, replace = false)
                // Only a miss that nothing has stored in the meantime counts
                // as absent.
                else if (known(id) == null) absent[id] = true
            }
        }.also { if (!it.isDone) loading[id] = it }
    }

    /** Writes what could not be written when it was kept; runs after every save. */
    fun flush() {
        // A snapshot taken under lock, so the writes below run without holding it.
        val pending = synchronized(lock) { unsaved.values.toList() }
        for (picture in pending) if (write(picture)) {
            // Identity check: if store replaced this id with a newer picture during the write,
            // that newer one stays pending.
            synchronized(lock) { if (unsaved[picture.id] === picture) unsaved.remove(picture.id) }
        }
    }

    private fun store(picture: Picture) {
        // The write happens before taking lock, so readers are never blocked on disk.
        val written = write(picture)
        synchronized(lock) {
            absent.remove(picture.id)
            if (written) unsaved.remove(picture.id) else unsaved[picture.id] = picture
            // replace = true lets the new revision displace any older cached copy.
            remember(picture, replace = true)
        }
    }

    private fun known(id: PictureId): Picture? = synchronized(lock) { recent[id] ?: unsaved[id] }

    private fun remember(picture: Picture, replace: Boolean) {
        synchronized(lock) {
            val previous = recent[picture.id]
            // Without replace an already cached picture wins, so a late disk read cannot overwrite
            // a newer stored revision.
            if (previous != null && !replace) return
            recent[picture.id] = picture
            // Only the size difference is added when replacing: swapping a 10 KB picture for a 12
            // KB one adds 2 KB.
            recentBytes += picture.data.size - (previous?.data?.size ?: 0)
            // Drop the least recently used pictures until the memory budget
            // holds again, always keeping at least one.
            val entries = recent.entries.iterator()
            // Example: three 8 MiB pictures total 24 MiB, over the 16 MiB budget, so the eldest is
            // dropped; 16 MiB is not over, so the loop stops there.
            while (recentBytes > MAX_RECENT_BYTES && recent.size > 1) {
                recentBytes -= entries.next().value.data.size
                entries.remove()
            }
        }
    }

    /**
     * Example: an id whose string begins with ab12 maps to root/ab/ followed by the id and
     * EXTENSION.
     */
    private fun fileOf(id: PictureId): Path {
        val name = id.toString()
        return root.resolve(name.substring(0, 2)).resolve(name + EXTENSION)
    }

    /**
     * Writes a temporary file beside the target and then moves it into place, so a reader sees
     * either the old complete file or the new one; on any I/O failure it deletes the temporary
     * file and returns false.
     */
    private fun write(picture: Picture): Boolean {
        val file = fileOf(picture.id)
        var temp: Path? = null
        try {
            Files.createDirectories(file.parent)
            // The nanoTime suffix keeps two writes of the same id apart, and CREATE_NEW fails
            // rather than reuse an existing file.
            temp = file.resolveSibling("${picture.id}.${java.lang.Long.toHexString(System.nanoTime())}.tmp")
            DataOutputStream(Files.newOutputStream(temp, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE).buffered()).use { stream ->
                stream.writeInt(MAGIC)
                stream.writeInt(picture.revision)
                stream.writeByte(if (picture.sealed) 1 else 0)
                stream.writeShort(picture.width)
                stream.writeShort(picture.height)
                stream.write(picture.data)
            }
            try {
                // Where the file system cannot move atomically, a plain replacing move is used
                // instead.
                Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
            } catch (e: AtomicMoveNotSupportedException) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING)
            }
            return true
        } catch (e: IOException) {
            LOGGER.error("Could not store canvas picture {}; keeping it in memory and trying again at the next save", picture.id, e)
            try { temp?.let(Files::deleteIfExists) } catch (ignored: IOException) {}
            return false
        }
    }

    private fun read(id: PictureId): Picture? {
        val file = fileOf(id)
        return try {
            // The limit is 13 + 266240 = 266253 bytes; a larger file is refused before any byte of
            // it is read.
            if (Files.size(file) > HEADER_BYTES + MAX_DATA_BYTES) {
                // A file this large was not written by this class.
                LOGGER.error("Canvas picture file {} is too large to be one; ignoring it", file)
                return null
            }
            val picture = DataInputStream(Files.newInputStream(file).buffered()).use { stream ->
                when (stream.readInt()) {
                    MAGIC -> Picture(
                        id = id,
                        revision = stream.readInt(),
                        sealed = stream.readUnsignedByte() != 0,
                        width = stream.readUnsignedShort(),
                        height = stream.readUnsignedShort(),
                        data = stream.readAllBytes(),
                    )
                    // The older format has no revision or seal flag; it is
                    // read as a sealed picture at revision 0.
                    CONTENT_NAMED_MAGIC -> Picture(
                        id = id,
                        revision = 0,
                        sealed = true,
                        width = stream.readUnsignedShort(),
                        height = stream.readUnsignedShort(),
                        data = stream.readAllBytes(),
                    )
                    else -> null
                }
            }
            // A file is accepted only when its data decodes at the stored size into a canvas that
            // is not blank and its revision is not negative.
            val pixels = picture?.decode()
            if (picture != null && pixels != null && !pixels.isBlank && picture.revision >= 0) {
                picture
            } else {
                LOGGER.error("Canvas picture file {} is damaged; ignoring it", file)
                null
            }
        } catch (e: NoSuchFileException) {
            // A missing file is the ordinary miss and is not logged.
            null
        } catch (e: IOException) {
            LOGGER.error("Could not read canvas picture file {}", file, e)
            null
        }
    }

    /**
     * A plain class, so == compares identity, and the array is held as given. shows compares bytes
     * first and decodes only when the encodings differ, so two encodings of the same pixels count
     * as the same picture.
     */
    class Picture(
        val id: PictureId,
        /** 0 for pictures named by their content; kept pictures start at 1 and count up with each change. */
        val revision: Int,
        val sealed: Boolean,
        val width: Int,
        val height: Int,
        val data: ByteArray,
    ) {
        fun decode(): CanvasPixels? = CanvasPixels.decode(width, height, data)

        /** True when this picture has the size and pixels of the given canvas. */
        internal fun shows(pixels: CanvasPixels, encoded: ByteArray): Boolean =
            width == pixels.width && height == pixels.height &&
                (data.contentEquals(encoded) || decode()?.argb.contentEquals(pixels.argb))
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger("JourneyClient/Painting")
        const val FOLDER: String = "paintings"
        private const val FORMER_FOLDER = "canvas_pictures"
        private const val EXTENSION = ".canvas"
        private const val MAGIC = 0x4A435032 // "JCP2"
        private const val CONTENT_NAMED_MAGIC = 0x4A435031 // "JCP1"
        /**
         * Bytes before the data in the current format; read uses it to bound file size.
         */
        private const val HEADER_BYTES = 13
        private const val MAX_DATA_BYTES = 260 * 1024
        private const val MAX_RECENT_BYTES = 16L * 1024 * 1024
        private const val MAX_ABSENT = 4096
        private const val FIRST_REVISION = 1

        /**
         * Renames the former picture folder to [folder] when the former one
         * exists and [folder] does not yet.
         */
        internal fun bringOver(former: Path, folder: Path) {
            // Does nothing unless the former folder exists and the new path is free, so it never
            // merges or overwrites.
            if (!Files.isDirectory(former) || Files.exists(folder)) return
            try {
                // If the move fails, the former folder stays where it was and the server still
                // starts, with an empty collection at the new path.
                Files.move(former, folder)
                LOGGER.info("Renamed the canvas picture folder {} to {}", former, folder.fileName)
            } catch (e: IOException) {
                LOGGER.error(
                    "Could not rename {} to {}; canvas items made before this start will show no picture until it is",
                    former, folder.fileName, e,
                )
            }
        }

        /** The collection of the running server, or null when none runs. */
        @Volatile
        var current: CanvasGallery? = null
            private set

        /**
         * Hooks server start, save and stop, and points the importer for canvases from before the
         * collection at whichever collection is current.
         */
        fun register() {
            ServerLifecycleEvents.SERVER_STARTING.register { server ->
                val data = server.getWorldPath(LevelResource.DATA).resolve("journeyclient")
                // Created lazily: a world that paints nothing never makes an
                // empty folder.
                val folder = data.resolve(FOLDER)
                bringOver(data.resolve(FORMER_FOLDER), folder)
                // Util.ioPool() becomes the executor that fetch reads on.
                current = CanvasGallery(folder, Util.ioPool())
            }
            ServerLifecycleEvents.AFTER_SAVE.register { _, _, _ -> current?.flush() }
            // The last flush runs before current is cleared, so still unsaved pictures get one
            // more try.
            ServerLifecycleEvents.SERVER_STOPPED.register { current?.flush(); current = null }
            // Canvases from before the collection are adopted under their
            // content's id.
            CanvasArt.legacyImporter = { pixels -> current?.adopt(pixels) }
        }
    }
}
