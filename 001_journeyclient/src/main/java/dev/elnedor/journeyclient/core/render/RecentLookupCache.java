/*
 * A one-entry cache from a long key to a value. It is invalidated by bumping a generation counter
 * rather than by checking the value. Callers read generation() before computing a value and then
 * pass it to remember, so a result computed across an invalidation is never published.
 */
package dev.elnedor.journeyclient.core.render;

import java.util.concurrent.atomic.AtomicLong;

/** Single-entry lookup cache invalidated by bumping a generation counter. */
public final class RecentLookupCache<V> {
    private record Entry<V>(long key, long generation, V value) {}

    private final AtomicLong generation = new AtomicLong();
    private volatile Entry<V> recent;

    public V get(long key) {
        Entry<V> entry = recent;
        // A miss returns null, which is why null values are never stored.
        return entry != null && entry.key == key
                && entry.generation == generation.get() ? entry.value : null;
    }

    public long generation() { return generation.get(); }

    /** Does not publish results produced before a concurrent invalidation. */
    public void remember(long key, V value, long beforeLookup) {
        // Reading generation 5, then a concurrent invalidate moving it to 6, makes remember with 5
        // drop the value.
        if (value != null && generation.get() == beforeLookup) {
            recent = new Entry<>(key, beforeLookup, value);
        }
    }

    public void invalidate() {
        // Bumping first means a get that still reads the old entry sees a mismatched generation
        // and misses.
        generation.incrementAndGet();
        recent = null;
    }
}
