/* Stand-in for DataFixerUpper's DynamicOps: reads and builds one dynamic format (JSON, NBT, ...) for the codecs. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Defines one data format for the codecs: a few abstract methods read and build values of type T,
 * and default methods build numbers, booleans, byte, int and long lists, key lookup and merges on
 * top of them, mostly through getStream and getMapValues.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default T createByteList(ByteBuffer input) {
        ByteBuffer buffer = input.duplicate();
        List<T> list = new ArrayList<>();
        while (buffer.hasRemaining()) {
            list.add(createByte(buffer.get()));
        }
        return createList(list.stream());
    }

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            ByteBuffer buffer = ByteBuffer.allocate(list.size());
            for (T element : list) {
                DataResult<Number> number = getNumberValue(element);
                if (number.result().isEmpty()) {
                    return DataResult.error(() -> "Some elements are not bytes: " + input);
                }
                buffer.put(number.result().get().byteValue());
            }
            buffer.flip();
            return DataResult.success(buffer);
        });
    }

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            int[] ints = new int[list.size()];
            for (int i = 0; i < ints.length; i++) {
                DataResult<Number> number = getNumberValue(list.get(i));
                if (number.result().isEmpty()) {
                    return DataResult.error(() -> "Some elements are not ints: " + input);
                }
                ints[i] = number.result().get().intValue();
            }
            return DataResult.success(IntStream.of(ints));
        });
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            long[] longs = new long[list.size()];
            for (int i = 0; i < longs.length; i++) {
                DataResult<Number> number = getNumberValue(list.get(i));
                if (number.result().isEmpty()) {
                    return DataResult.error(() -> "Some elements are not longs: " + input);
                }
                longs[i] = number.result().get().longValue();
            }
            return DataResult.success(LongStream.of(longs));
        });
    }

    /** The entries of a map as string keys, in order. */
    default DataResult<MapLike<T>> getMap(T input) {
        // Each key must read as a string through getStringValue, and the first key that does not
        // turns the whole result into an error; DataFixerUpper's default collects the pairs into a
        // map keyed by T without converting them.
        return getMapValues(input).flatMap(stream -> {
            Map<String, T> map = new LinkedHashMap<>();
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                DataResult<String> key = getStringValue(entry.getFirst());
                if (key.result().isEmpty()) {
                    return DataResult.error(() -> "Map key is not a string: " + entry.getFirst());
                }
                map.put(key.result().get(), entry.getSecond());
            }
            return DataResult.success(MapLike.forMap(map, this));
        });
    }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value != null ? DataResult.success(value) : DataResult.error(() -> "No element " + key + " in the map " + input);
        });
    }

    /** Adds {@code value} to the list {@code list} (or to an empty list when {@code list} is empty). */
    default DataResult<T> mergeToList(T list, T value) {
        // This method has a body here: null or empty() counts as an empty list, and any other list
        // is rebuilt from getStream with the value appended. In DataFixerUpper this method is
        // abstract, so each format supplies its own version.
        if (list == null || list.equals(empty())) {
            return DataResult.success(createList(Stream.of(value)));
        }
        return getStream(list).map(stream -> createList(Stream.concat(stream, Stream.of(value))));
    }

    /** Adds {@code key = value} to the map {@code map} (or to an empty map when {@code map} is empty). */
    default DataResult<T> mergeToMap(T map, T key, T value) {
        // This also has a body here: null or empty() counts as an empty map, and any other map is
        // rebuilt from getMapValues with the new pair added at the end. DataFixerUpper leaves this
        // method abstract.
        if (map == null || map.equals(empty())) {
            return DataResult.success(createMap(Stream.of(Pair.of(key, value))));
        }
        return getMapValues(map).map(stream -> createMap(Stream.concat(stream, Stream.of(Pair.of(key, value)))));
    }

    /**
     * This takes String keys and turns each into T through createString, whereas DataFixerUpper's
     * overload takes a Map<T, T>; the entries are still folded one by one, and once one merge
     * fails the error is kept.
     */
    default DataResult<T> mergeToMap(T map, Map<String, T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Map.Entry<String, T> entry : values.entrySet()) {
            result = result.flatMap(m -> mergeToMap(m, createString(entry.getKey()), entry.getValue()));
        }
        return result;
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }
}
