/*
 * Decides which canvases the renderer tints. set and clear replace the confirmed ids and drop any
 * preview, while isMarked reads the preview whenever one is set, so an empty preview hides every
 * mark.
 */
package dev.elnedor.journeyclient.feature.painting.render

import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import it.unimi.dsi.fastutil.ints.IntSet

/**
 * Client-side set of canvas entity ids drawn with the marked tint, plus an optional preview set
 * that is shown instead while present.
 */
object GlueHighlights {
	/** The confirmed marked entity ids. */
	private var marked: IntSet = IntOpenHashSet()

	/** Entity ids shown instead of [marked] while set. */
	private var preview: IntSet? = null

	fun set(entityIds: IntArray) {
		marked = IntOpenHashSet(entityIds)
		preview = null
	}

	/**
	 * Swaps the preview set. Pass null to drop it and show the [confirmed] set again.
	 */
	fun preview(entityIds: IntSet?) {
		// The set is kept by reference, so later changes by the caller show at once.
		preview = entityIds
	}

	fun clear() {
		marked = IntOpenHashSet()
		preview = null
	}

	/** The confirmed set, ignoring any preview. */
	fun confirmed(): IntSet = marked

	fun isMarked(entityId: Int): Boolean = (preview ?: marked).contains(entityId)
}
