/* Stand-in for Minecraft's Util: shared executors and clock helpers. */
package net.minecraft.util;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(daemonFactory("IO-Worker-"));
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 8)), daemonFactory("Worker-Main-"));

    private Util() {
    }

    private static ThreadFactory daemonFactory(String prefix) {
        AtomicInteger count = new AtomicInteger(1);
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** Runs blocking file work off the calling thread. */
    public static ExecutorService ioPool() {
        return IO_POOL;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }
}
