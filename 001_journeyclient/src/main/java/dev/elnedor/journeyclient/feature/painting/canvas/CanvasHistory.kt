/*
 * Keeps an immutable per-painting ledger with one entry per player, where each entry packs the
 * actions that player took into bit flags and tracks their edit count and first and last times.
 * Callers get new ledgers from record, which folds one action in, and from merge, which combines
 * two ledgers. Both go through trim, so a ledger never holds more than MAX_ENTRIES players. The
 * codec writes entries in list order and trims them again on decode.
 */
package dev.elnedor.journeyclient.feature.painting.canvas

import com.mojang.serialization.Codec
import com.mojang.serialization.codecs.RecordCodecBuilder
import net.minecraft.core.UUIDUtil
import java.util.UUID

/**
 * The record of who did what to this painting: hung, painted, glued, split,
 * waxed, signed, made to glow or taken down.
 *
 * Immutable. [record] and [merge] return a new ledger.
 */
class CanvasHistory private constructor(val entries: List<Entry>) {

    /** One recorded action. */
    enum class Action {
        /**
         * Actions are stored as a packed Int, so each constant's ordinal is a stored bit position.
         * Reordering constants or inserting one before another changes what saved ledgers mean.
         */
        HUNG,
        PAINTED,
        GLUED,
        SPLIT,
        WAXED,
        SIGNED,
        GLOW,
        TOOK_DOWN;

        /** One bit per action, by declaration order. */
        val bit: Int
            get() = 1 shl ordinal

        /**
         * For example, TOOK_DOWN gives the key ending in "action.took_down".
         */
        val translationKey: String
            get() = "journeyclient.painting.history.action.${name.lowercase()}"
    }

    /**
     * Everything one person did to this painting.
     *
     * @property actions every [Action] they took, packed into one bit each.
     * @property edits how many of those times they actually changed the art.
     */
    data class Entry(
        val player: UUID,
        val name: String,
        val actions: Int,
        val edits: Int,
        val first: Long,
        val last: Long,
    ) {
        /**
         * Infix "and" binds tighter than "!=", so this tests (actions and bit) != 0.
         */
        fun did(action: Action): Boolean = actions and action.bit != 0
    }

    val isEmpty: Boolean
        get() = entries.isEmpty()

    /**
     * The ledger with [player]'s involvement noted.
     *
     * Folds into an existing entry or opens a new one, so one player is always
     * a single entry, and keeps the most recent [MAX_ENTRIES] if it has grown
     * too long.
     *
     * @param now the time the action happened.
     */
    fun record(player: UUID, name: String, action: Action, now: Long): CanvasHistory {
        // Only PAINTED counts as an edit, so re-signing or waxing never raises edits.
        val edited = if (action == Action.PAINTED) 1 else 0
        val base = entries.find { it.player == player }
        val folded = if (base != null) {
            // The name is overwritten with the latest one passed in, while first stays as it was.
            // Taking the max of last keeps it from going backwards if an older timestamp arrives
            // after a newer one.
            base.copy(
                name = name,
                actions = base.actions or action.bit,
                edits = base.edits + edited,
                last = maxOf(base.last, now),
            )
        } else {
            // A player's first recorded action sets both first and last to now.
            Entry(player, name, action.bit, edited, now, now)
        }

        // Removing the player's old entry and appending the folded one moves that player to the
        // end of the list. When the list is over the cap, trim reorders it by last, newest first.
        return CanvasHistory(trim(entries.filterNot { it.player == player } + folded))
    }

    /**
     * This ledger with [other] folded in, one entry per player.
     */
    fun merge(other: CanvasHistory): CanvasHistory {
        // An empty other returns this ledger unchanged.
        if (other.isEmpty) return this

        // LinkedHashMap keeps each player at the position of their first appearance, with this
        // ledger's entries before other's. For example, edits of 2 and 3 merge to 5, and action
        // bits are ORed together.
        val byPlayer = LinkedHashMap<UUID, Entry>()
        for (entry in entries + other.entries) {
            val soFar = byPlayer[entry.player]
            byPlayer[entry.player] = if (soFar == null) {
                entry
            } else {
                Entry(
                    player = entry.player,
                    // The name from the more recent entry.
                    name = if (entry.last >= soFar.last) entry.name else soFar.name,
                    actions = soFar.actions or entry.actions,
                    edits = soFar.edits + entry.edits,
                    first = minOf(soFar.first, entry.first),
                    last = maxOf(soFar.last, entry.last),
                )
            }
        }
        return CanvasHistory(trim(byPlayer.values.toList()))
    }

    /**
     * Entry order counts, so two ledgers with the same entries in a different order are not equal.
     */
    override fun equals(other: Any?): Boolean = this === other || other is CanvasHistory && entries == other.entries
    override fun hashCode(): Int = entries.hashCode()
    override fun toString(): String = "CanvasHistory(${entries.size} players)"

    companion object {
        /** The most entries a ledger keeps. */
        const val MAX_ENTRIES = 64

        /** A canvas nobody has touched. */
        val EMPTY = CanvasHistory(emptyList())

        private val ENTRY_CODEC: Codec<Entry> = RecordCodecBuilder.create { instance ->
            instance.group(
                UUIDUtil.CODEC.fieldOf("player").forGetter(Entry::player),
                Codec.STRING.fieldOf("name").forGetter(Entry::name),
                Codec.INT.fieldOf("actions").forGetter(Entry::actions),
                // Defaults to 0 when absent.
                Codec.INT.optionalFieldOf("edits", 0).forGetter(Entry::edits),
                Codec.LONG.fieldOf("first").forGetter(Entry::first),
                Codec.LONG.fieldOf("last").forGetter(Entry::last),
            ).apply(instance, ::Entry)
        }

        /**
         * Decoding trims, so stored lists longer than 64 entries load as at most 64.
         */
        val CODEC: Codec<CanvasHistory> = ENTRY_CODEC.listOf()
            .xmap({ CanvasHistory(trim(it)) }, CanvasHistory::entries)

        /**
         * With 65 entries, the list is sorted by last, newest first, and the single oldest entry
         * is dropped. Ties keep their relative order because the sort is stable.
         */
        private fun trim(entries: List<Entry>): List<Entry> =
            if (entries.size <= MAX_ENTRIES) entries
            else entries.sortedByDescending { it.last }.take(MAX_ENTRIES)
    }
}
