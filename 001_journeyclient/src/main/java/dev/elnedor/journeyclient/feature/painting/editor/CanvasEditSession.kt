/*
 * Tracks edits to a pixel canvas, selection masks that limit painting, and a floating image that
 * sits over the canvas until it is placed. Every real pixel change goes through write or restore.
 * These mark the index in pending, which flush turns into a patch for send, and set unpublished,
 * so publish calls onChanged once per batch. A stroke runs from begin, which snapshots the canvas,
 * to end, which stores the changed bounding box as an undo entry. Lift and paste leave a stroke
 * open, so committing, cancelling or deleting the floating image closes or rolls back the whole
 * move as one step. Most selection and editing calls commit any floating image first.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPatch
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import java.util.BitSet

class CanvasEditSession(
    private val surface: () -> CanvasPixels,
    private val onChanged: () -> Unit,
    private val send: (CanvasPatch) -> Unit,
) {
    /**
     * Indices changed since the last flush; stroke boundaries and undo never clear it, only flush
     * and reset do.
     */
    private val pending = BitSet()
    // The stroke's starting pixels, snapshotted on begin and cleared when the stroke closes
    private var strokeBefore: IntArray? = null
    /**
     * Indices written during the open stroke: end uses them to find the bounding box and abort
     * uses them to roll back.
     */
    private val strokeTouched = BitSet()
    /**
     * Set by every actual pixel change and cleared by publish, so onChanged runs at most once per
     * batch of writes.
     */
    private var unpublished = false
    /**
     * Calls surface on every read, so each operation sees the canvas as it is now; methods copy it
     * into a local once per call.
     */
    val pixels: CanvasPixels
        get() = surface()
    val canUndo: Boolean
        get() = undoStack.isNotEmpty()
    val canRedo: Boolean
        get() = redoStack.isNotEmpty()
    fun begin() {
        // Nested begins are no-ops, the open stroke keeps its snapshot
        if (strokeBefore != null) return
        strokeBefore = pixels.argb.copyOf()
        strokeTouched.clear()
    }

    /**
     * Pixels are row-major, for example (3, 2) on a 16-wide canvas is index 35; positions off the
     * canvas or outside a non-null selection are ignored.
     */
    fun paint(x: Int, y: Int, color: Int) {
        val pixels = pixels
        if (!pixels.contains(x, y)) return
        val index = y * pixels.width + x
        val mask = selection
        if (mask != null && !mask.get(index)) return
        write(pixels, index, color)
    }

    private fun write(pixels: CanvasPixels, index: Int, color: Int) {
        // Writing the same color leaves the pixel out of pending, strokeTouched and unpublished,
        // so a no-op paint yields no patch or undo entry.
        if (pixels.argb[index] == color) return
        pixels.argb[index] = color
        pending.set(index)
        strokeTouched.set(index)
        unpublished = true
    }

    // Notify the listener of changed pixels without ending the stroke
    fun publish() {
        if (unpublished) {
            unpublished = false
            onChanged()
        }
    }

    fun end() {
        // Returns without doing anything if no stroke is open; the stroke is closed before any
        // later early return.
        val before = strokeBefore ?: return
        strokeBefore = null
        publish()
        // A stroke that changed nothing leaves no undo entry and keeps the redo stack.
        if (strokeTouched.isEmpty) return
        val pixels = pixels
        // If the canvas size changed since begin, the snapshot no longer lines up, so no entry is
        // recorded.
        if (before.size != pixels.argb.size) return
        var left = pixels.width
        var top = pixels.height
        var right = -1
        var bottom = -1
        var index = strokeTouched.nextSetBit(0)
        while (index >= 0) {
            val x = index % pixels.width
            val y = index / pixels.width
            if (x < left) left = x
            if (x > right) right = x
            if (y < top) top = y
            if (y > bottom) bottom = y
            index = strokeTouched.nextSetBit(index + 1)
        }
        // Example: width 10 with touched indices 12 and 25 gives (2,1) and (5,2), a box 4 wide and
        // 2 high, so 8 values are copied row by row from the snapshot and from the live canvas.
        val width = right - left + 1
        val height = bottom - top + 1
        val old = IntArray(width * height)
        val after = IntArray(width * height)
        for (row in 0 until height) {
            val source = (top + row) * pixels.width + left
            System.arraycopy(before, source, old, row * width, width)
            System.arraycopy(pixels.argb, source, after, row * width, width)
        }
        undoStack.addLast(Change(left, top, width, height, old, after))
        // Only the newest MAX_UNDO entries are kept, and a new change clears redo history.
        if (undoStack.size > MAX_UNDO) undoStack.removeFirst()
        redoStack.clear()
    }

    fun reset() {
        // The floating image is dropped without being baked, and the selection is left as it is.
        if (floating != null) {
            floating = null
            floatingVersion++
        }
        strokeBefore = null
        strokeTouched.clear()
        pending.clear()
        unpublished = false
        undoStack.clear()
        redoStack.clear()
    }

    // The current selection, null means the whole canvas; the versions bump on every change
    var selection: BitSet? = null
        private set
    var selectionVersion = 0
        private set
    var floating: Floating? = null
        private set
    var floatingVersion = 0
        private set

    enum class SelectMode {
        REPLACE, ADD, SUBTRACT,
    }

    /**
     * REPLACE stores the caller's mask object itself. With no selection, ADD starts from empty and
     * SUBTRACT from every pixel, since null means the whole canvas. An empty result is stored as
     * null, so it again covers the whole canvas.
     */
    fun select(mask: BitSet, mode: SelectMode) {
        commitFloating()
        val current = selection
        val result = when (mode) {
            SelectMode.REPLACE -> mask
            SelectMode.ADD -> (current?.clone() as BitSet? ?: BitSet()).apply { or(mask) }
            SelectMode.SUBTRACT -> (current?.clone() as BitSet? ?: BitSet().also {
                it.set(0, pixels.argb.size)
            }).apply { andNot(mask) }
        }
        selection = if (result.isEmpty) null else result
        selectionVersion++
    }

    fun selectAll() {
        commitFloating()
        val pixels = pixels
        val mask = BitSet()
        // Uses an explicit mask sized to the current canvas instead of null.
        mask.set(0, pixels.argb.size)
        selection = mask
        selectionVersion++
    }

    fun deselect() {
        commitFloating()
        if (selection == null) return
        selection = null
        selectionVersion++
    }

    // Fill the selection (or the whole canvas) with a color as one undoable stroke
    fun fillSelection(color: Int) {
        commitFloating()
        val pixels = pixels
        // paint applies the mask itself, so the mask branch only avoids visiting unselected
        // pixels. The loop bound stops at indices past the canvas end.
        begin()
        val mask = selection
        if (mask == null) {
            for (y in 0 until pixels.height) for (x in 0 until pixels.width) paint(x, y, color)
        } else {
            var index = mask.nextSetBit(0)
            while (index in 0 until pixels.argb.size) {
                paint(index % pixels.width, index / pixels.width, color)
                index = mask.nextSetBit(index + 1)
            }
        }
        end()
    }

    // Copy the floating image, or the selection's bounding box masked to the selection;
    // null if nothing painted is inside
    fun copy(): Clip? {
        floating?.let { image ->
            return Clip(
                image.x, image.y, image.clip.width, image.clip.height, image.clip.argb,
                image.clip.mask
            )
        }
        val pixels = pixels
        val mask = selection
        // With no selection the box is the whole canvas.
        var left = 0
        var top = 0
        var right = pixels.width - 1
        var bottom = pixels.height - 1
        if (mask != null) {
            left = pixels.width; top = pixels.height; right = -1; bottom = -1
            var index = mask.nextSetBit(0)
            while (index in 0 until pixels.argb.size) {
                val x = index % pixels.width
                val y = index / pixels.width
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                if (y > bottom) bottom = y
                index = mask.nextSetBit(index + 1)
            }
            // right below zero means no selected index lies on the canvas.
            if (right < 0) return null
        }
        val width = right - left + 1
        val height = bottom - top + 1
        val argb = IntArray(width * height)
        val floatMask = BitSet(width * height)
        var any = false
        for (row in 0 until height) for (column in 0 until width) {
            val source = (top + row) * pixels.width + left + column
            if (mask != null && !mask.get(source)) continue
            floatMask.set(row * width + column)
            val color = pixels.argb[source]
            // Pixels with zero alpha, for example 0x00FF0000, are still marked in the clip's mask
            // but stored as 0, and they alone do not make the copy non-null.
            if (color ushr 24 != 0) {
                argb[row * width + column] = color
                any = true
            }
        }
        return if (any) Clip(left, top, width, height, argb, floatMask) else null
    }

    // Copy, then erase the selection as one undo entry, like fillSelection
    fun cut(): Clip? {
        // Committing first makes copy read the canvas rather than return the floating image.
        commitFloating()
        val clip = copy() ?: return null
        fillSelection(0)
        return clip
    }

    // Drop a clip as a floating image at the given position, it can be moved
    // until it is committed
    fun paste(clip: Clip, x: Int, y: Int) {
        commitFloating()
        // Closes any open stroke so the paste starts its own. That stroke stays open until commit,
        // cancel or delete.
        end()
        begin()
        floating = Floating(clip, x, y, selection)
        floatingVersion++
        outlineFloating()
    }

    // Take the current selection's pixels as a floating image and clear them from
    // the canvas within a still open stroke
    fun lift(): Boolean {
        // Returns true when something is already floating. Otherwise the erase uses write
        // directly, so the selection does not filter it.
        if (floating != null) return true
        end()
        val clip = copy() ?: return false
        val pixels = pixels
        val savedSelection = selection
        begin()
        for (index in clip.argb.indices) {
            if (clip.argb[index] == 0) continue
            // Clip index i maps to canvas row clip.y + i / clip.width and column clip.x + i %
            // clip.width; only nonzero clip values are erased.
            write(pixels, (clip.y + index / clip.width) * pixels.width + clip.x + index % clip.width, 0)
        }
        publish()
        floating = Floating(clip, clip.x, clip.y, savedSelection)
        floatingVersion++
        outlineFloating()
        return true
    }

    // Move the floating image by an offset and outline it at its new place
    fun moveFloating(dx: Int, dy: Int) {
        // Only the position changes. The canvas is untouched until commit, and the selection
        // follows the new footprint.
        val image = floating ?: return
        if (dx == 0 && dy == 0) return
        image.x += dx
        image.y += dy
        outlineFloating()
    }

    // Bake the floating image into the canvas and close the open stroke as one undoable step
    fun commitFloating() {
        // Nonzero clip values land at the current offset, skipping any that fall off the canvas.
        // end then records the lift's erase and this placement as one undo entry. The selection
        // stays the footprint.
        val image = floating ?: return
        floating = null
        floatingVersion++
        val pixels = pixels
        val clip = image.clip
        for (index in clip.argb.indices) {
            if (clip.argb[index] == 0) continue
            val x = image.x + index % clip.width
            val y = image.y + index / clip.width
            if (pixels.contains(x, y)) {
                write(pixels, y * pixels.width + x, clip.argb[index])
            }
        }
        end()
    }

    // Drop the floating image and roll back the open stroke, restoring the earlier selection
    fun cancelFloating() {
        // abort puts back the pixels the lift erased; a paste touched none, so only the selection
        // changes back.
        val image = floating ?: return
        floating = null
        floatingVersion++
        abort()
        selection = image.selectionBefore
        selectionVersion++
    }

    // Delete the floating image without baking it, closing the open stroke as it is
    fun deleteFloating() {
        // end records the lift's erase as an undo entry; after a paste nothing was touched, so
        // nothing is recorded.
        val image = floating ?: return
        floating = null
        floatingVersion++
        end()
        selection = image.selectionBefore
        selectionVersion++
    }

    /**
     * The selection becomes the clip mask moved to the image's position and clipped to the canvas,
     * or null if none of it is on the canvas.
     */
    private fun outlineFloating() {
        val image = floating ?: return
        val pixels = pixels
        val clip = image.clip
        val footprint = BitSet(pixels.argb.size)
        var index = clip.mask.nextSetBit(0)
        while (index >= 0) {
            val x = image.x + index % clip.width
            val y = image.y + index / clip.width
            if (pixels.contains(x, y)) footprint.set(y * pixels.width + x)
            index = clip.mask.nextSetBit(index + 1)
        }
        selection = if (footprint.isEmpty) null else footprint
        selectionVersion++
    }

    // A copied/cut region, argb covers its bounding box, mask marks the exact
    // selected pixels
    class Clip(val x: Int, val y: Int, val width: Int, val height: Int, val argb: IntArray,
               val mask: BitSet)

    // A lifted/pasted image living over the canvas until it commits, (x,y) is where
    // the clip's top-left sits now, with the selection from before it was floated
    class Floating(val clip: Clip, x: Int, y: Int, internal val selectionBefore: BitSet?) {
        var x = x
            internal set
        var y = y
            internal set

        /**
         * Bounding-box test, half-open on the right and bottom edges.
         */
        fun contains(pixelX: Int, pixelY: Int): Boolean =
            pixelX >= x && pixelX < x + clip.width && pixelY >= y && pixelY < y + clip.height
    }

    fun undo(): Boolean {
        // While an image floats, undo means cancelling it.
        if (floating != null) {
            cancelFloating()
            return true
        }
        // Closing the open stroke first makes it the top undo entry.
        end()
        val change = undoStack.removeLastOrNull() ?: return false
        restore(change, change.before)
        redoStack.addLast(change)
        return true
    }

    fun redo(): Boolean {
        commitFloating()
        end()
        val change = redoStack.removeLastOrNull() ?: return false
        restore(change, change.after)
        undoStack.addLast(change)
        return true
    }

    // Write values into the change's box on the live canvas, only where the
    // change actually differs
    private fun restore(change: Change, values: IntArray) {
        val pixels = pixels
        // A box that no longer fits the canvas is skipped, but the change still moves between the
        // stacks.
        if (change.x + change.width > pixels.width || change.y + change.height > pixels.height) return
        for (i in values.indices) {
            // Positions inside the box that the change did not alter are left alone, so later
            // edits there survive.
            if (change.before[i] == change.after[i]) continue
            val index = (change.y + i / change.width) * pixels.width + change.x + i % change.width
            if (pixels.argb[index] == values[i]) continue
            pixels.argb[index] = values[i]
            pending.set(index)
            unpublished = true
        }
        publish()
    }

    // Drop the open stroke without recording it, restoring the pixels it changed
    fun abort() {
        val before = strokeBefore ?: return
        strokeBefore = null
        val pixels = pixels
        // The rollback applies only if the snapshot matches the current canvas size; the stroke is
        // closed either way.
        if (before.size == pixels.argb.size) {
            var index = strokeTouched.nextSetBit(0)
            while (index >= 0) {
                if (pixels.argb[index] != before[index]) {
                    pixels.argb[index] = before[index]
                    pending.set(index)
                    unpublished = true
                }
                index = strokeTouched.nextSetBit(index + 1)
            }
        }
        strokeTouched.clear()
        publish()
    }

    /**
     * One undo entry: a box on the canvas and its row-major values before and after, each width *
     * height long.
     */
    private class Change(val x: Int, val y: Int, val width: Int, val height: Int,
                         val before: IntArray, val after: IntArray)

    private val undoStack = ArrayDeque<Change>()
    private val redoStack = ArrayDeque<Change>()

    fun flush() {
        if (pending.isEmpty) return
        val patch = CanvasPatch.of(pixels, pending)
        /**
         * pending is cleared even when no patch is produced.
         */
        pending.clear()
        if (patch != null) send(patch)
    }

    companion object {
        const val MAX_UNDO = 100
    }
}
