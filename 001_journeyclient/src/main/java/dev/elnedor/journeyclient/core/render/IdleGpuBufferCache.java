/*
 * Keeps the frame on which each idle buffer was first seen, keyed by identity. endFrame prunes the
 * caller's list of available buffers in place. It first closes buffers that are closed, oversized
 * or idle too long, then evicts the longest-idle buffers until the count and byte limits hold.
 * markUsed drops a buffer's entry so its idle age starts again when it reappears.
 */
package dev.elnedor.journeyclient.core.render;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

/** Bounded cache of idle GPU buffers; closes buffers that are too old, too large or over the limits. */
public final class IdleGpuBufferCache {
    private final long maxBytes;
    private final int maxBuffers;
    private final int maxIdleFrames;
    /**
     * Buffers are matched by reference, not by equals.
     */
    private final IdentityHashMap<GpuBuffer, Long> idleSince = new IdentityHashMap<>();
    private long frame;

    /**
     * Defaults: 16 MiB in total, 16 buffers, and 300 idle frames.
     */
    public IdleGpuBufferCache() { this(16L * 1024L * 1024L, 16, 300); }

    public IdleGpuBufferCache(long maxBytes, int maxBuffers, int maxIdleFrames) {
        // Zero byte or count limits are allowed and keep nothing; the idle limit must be at least
        // one frame.
        if (maxBytes < 0 || maxBuffers < 0 || maxIdleFrames < 1) {
            throw new IllegalArgumentException("Invalid idle buffer cache limits");
        }
        this.maxBytes = maxBytes;
        this.maxBuffers = maxBuffers;
        this.maxIdleFrames = maxIdleFrames;
    }

    public void markUsed(GpuBuffer buffer) {
        idleSince.remove(buffer);
    }

    public void endFrame(List<GpuBuffer> available) {
        frame++;
        long bytes = 0;
        for (Iterator<GpuBuffer> iterator = available.iterator(); iterator.hasNext(); ) {
            GpuBuffer buffer = iterator.next();
            Long since = idleSince.get(buffer);
            // A buffer first seen this frame is stamped with the current frame, so its age is 0
            // and it cannot expire by age yet.
            if (since == null) {
                since = frame;
                idleSince.put(buffer, since);
            }
            // With maxIdleFrames 300, a buffer first seen on frame 10 expires on frame 310.
            boolean expired = buffer.isClosed() || buffer.size() > maxBytes
                    || frame - since >= maxIdleFrames;
            if (!expired) { bytes += buffer.size(); continue; }
            iterator.remove();
            idleSince.remove(buffer);
            // Already-closed buffers are only removed from the list and map, never closed again.
            if (!buffer.isClosed()) buffer.close();
        }
        // Forgets buffers the caller took out of the list, so they start a fresh idle age if they
        // come back.
        idleSince.keySet().removeIf(buffer -> !containsIdentity(available, buffer));
        // Evict the longest-idle buffer (largest first on ties) until within limits.
        while (available.size() > maxBuffers || bytes > maxBytes) {
            // The smallest first-seen frame is the longest idle; ties pick the larger buffer.
            int oldest = 0;
            for (int i = 1; i < available.size(); i++) {
                GpuBuffer candidate = available.get(i);
                GpuBuffer selected = available.get(oldest);
                // Unboxing cannot hit null, because the loop above gave every remaining buffer an
                // entry.
                long candidateAge = idleSince.get(candidate);
                long selectedAge = idleSince.get(selected);
                if (candidateAge < selectedAge || (candidateAge == selectedAge
                        && candidate.size() > selected.size())) oldest = i;
            }
            GpuBuffer evicted = available.remove(oldest);
            bytes -= evicted.size();
            idleSince.remove(evicted);
            evicted.close();
        }
    }

    /**
     * Only forgets idle ages and resets the frame counter; no buffer is closed here.
     */
    public void clear() {
        idleSince.clear();
        frame = 0;
    }

    private static boolean containsIdentity(List<GpuBuffer> buffers, GpuBuffer target) {
        for (GpuBuffer buffer : buffers) if (buffer == target) return true;
        return false;
    }
}
