/* Stand-in for DataFixerUpper's MapLike: read access to a map's fields by name. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

/**
 * Fields are looked up by String key here, while DataFixerUpper's MapLike keys entries by encoded
 * values of type T.
 */
public interface MapLike<T> {
    @Nullable
    T get(String key);

    Stream<Pair<String, T>> entries();

    static <T> MapLike<T> forMap(Map<String, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(key);
            }

            @Override
            public Stream<Pair<String, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike[" + map + "]";
            }
        };
    }
}
