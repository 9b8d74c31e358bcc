/* Stand-in for Fabric API's Event: listeners registered in order, called through one invoker. */
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private volatile T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.handlers = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(handlers);
    }

    /** The listener that calls every registered listener in registration order. */
    public T invoker() {
        return invoker;
    }

    /** Adds a listener; it is called after those registered before it. */
    public synchronized void register(T listener) {
        if (listener == null) throw new NullPointerException("Tried to register a null listener");
        T[] next = Arrays.copyOf(handlers, handlers.length + 1);
        next[handlers.length] = listener;
        handlers = next;
        invoker = invokerFactory.apply(handlers);
    }

    /** The listener interface of this event. */
    public Class<? super T> type() {
        return type;
    }
}
