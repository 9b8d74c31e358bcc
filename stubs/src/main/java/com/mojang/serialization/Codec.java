/* Stand-in for DataFixerUpper's Codec: a paired encoder/decoder between values and a dynamic form (see DynamicOps). */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = primitive("Bool", DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Byte> BYTE = numeric("Byte", Number::byteValue, (ops, v) -> ops.createByte(v));
    Codec<Short> SHORT = numeric("Short", Number::shortValue, (ops, v) -> ops.createShort(v));
    Codec<Integer> INT = numeric("Int", Number::intValue, (ops, v) -> ops.createInt(v));
    Codec<Long> LONG = numeric("Long", Number::longValue, (ops, v) -> ops.createLong(v));
    Codec<Float> FLOAT = numeric("Float", Number::floatValue, (ops, v) -> ops.createFloat(v));
    Codec<Double> DOUBLE = numeric("Double", Number::doubleValue, (ops, v) -> ops.createDouble(v));
    Codec<String> STRING = primitive("String", DynamicOps::getStringValue, DynamicOps::createString);
    Codec<ByteBuffer> BYTE_BUFFER = primitive("ByteBuffer", DynamicOps::getByteBuffer, DynamicOps::createByteList);
    Codec<IntStream> INT_STREAM = primitive("IntStream", DynamicOps::getIntStream, DynamicOps::createIntList);
    Codec<LongStream> LONG_STREAM = primitive("LongStream", DynamicOps::getLongStream, DynamicOps::createLongList);

    // ---- building codecs ----

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]");
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<List<A>> list(Codec<A> elementCodec) {
        return list(elementCodec, 0, Integer.MAX_VALUE);
    }

    static <A> Codec<List<A>> list(Codec<A> elementCodec, int minSize, int maxSize) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < minSize || input.size() > maxSize) {
                    return DataResult.error(() -> "List size " + input.size() + " outside of range [" + minSize + ":" + maxSize + "]");
                }
                List<T> elements = new ArrayList<>(input.size());
                List<String> errors = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> encoded = elementCodec.encodeStart(ops, element);
                    encoded.resultOrPartial().ifPresent(elements::add);
                    encoded.error().ifPresent(e -> errors.add(e.message()));
                }
                DataResult<T> result = DataResult.success(prefix);
                for (T element : elements) {
                    result = result.flatMap(list -> ops.mergeToList(list, element));
                }
                if (elements.isEmpty()) {
                    result = prefix == null || prefix.equals(ops.empty()) ? DataResult.success(ops.emptyList()) : result;
                }
                if (!errors.isEmpty()) {
                    String message = String.join("; ", errors);
                    return result.flatMap(partial -> DataResult.error(() -> message, partial));
                }
                return result;
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> elements = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        if (elements.size() >= maxSize) {
                            errors.add("List is too long: more than " + maxSize);
                            break;
                        }
                        DataResult<A> decoded = elementCodec.parse(ops, element);
                        decoded.resultOrPartial().ifPresent(elements::add);
                        decoded.error().ifPresent(e -> errors.add(e.message()));
                    }
                    if (elements.size() < minSize && errors.isEmpty()) {
                        errors.add("List is too short: " + elements.size() + ", expected range [" + minSize + "-" + maxSize + "]");
                    }
                    Pair<List<A>, T> pair = Pair.of(List.copyOf(elements), input);
                    if (!errors.isEmpty()) {
                        String message = String.join("; ", errors);
                        return DataResult.error(() -> message, pair);
                    }
                    return DataResult.success(pair);
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + elementCodec + "]";
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                DataResult<T> result = DataResult.success(prefix);
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    DataResult<T> value = elementCodec.encodeStart(ops, entry.getValue());
                    result = result.flatMap(map -> key.flatMap(k -> value.flatMap(v -> ops.mergeToMap(map, k, v))));
                }
                if (input.isEmpty() && (prefix == null || prefix.equals(ops.empty()))) {
                    return DataResult.success(ops.emptyMap());
                }
                return result;
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                        DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        if (key.result().isPresent() && value.result().isPresent()) {
                            map.put(key.result().get(), value.result().get());
                        }
                        key.error().ifPresent(e -> errors.add(e.message()));
                        value.error().ifPresent(e -> errors.add(e.message()));
                    }
                    Pair<Map<K, V>, T> pair = Pair.of(map, input);
                    if (!errors.isEmpty()) {
                        String message = String.join("; ", errors);
                        return DataResult.error(() -> message, pair);
                    }
                    return DataResult.success(pair);
                });
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = delegate.get();
                return codec;
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }
        };
    }

    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return primary.encode(input, ops, prefix);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> first = primary.decode(ops, input);
                if (first.isSuccess()) return first;
                DataResult<Pair<A, T>> second = (DataResult<Pair<A, T>>) (DataResult<?>) alternative.decode(ops, input);
                return second.isSuccess() ? second : first;
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(checkRange(min, max));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(checkRange(min, max));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(checkRange(min, max));
    }

    static Codec<String> string(int minSize, int maxSize) {
        return STRING.validate(value -> {
            int length = value.length();
            if (length < minSize) {
                return DataResult.error(() -> "String \"" + value + "\" is too short: " + length + ", expected range [" + minSize + "-" + maxSize + "]");
            }
            if (length > maxSize) {
                return DataResult.error(() -> "String \"" + value + "\" is too long: " + length + ", expected range [" + minSize + "-" + maxSize + "]");
            }
            return DataResult.success(value);
        });
    }

    static Codec<String> sizeLimitedString(int maxSize) {
        return string(0, maxSize);
    }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    // ---- instance helpers ----

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of(to.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public String toString() {
                return self + "[xmapped]";
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this, minSize, maxSize);
    }

    default Codec<Optional<A>> optionalOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Optional<A> input, DynamicOps<T> ops, T prefix) {
                return input.isPresent() ? self.encode(input.get(), ops, prefix) : DataResult.success(ops.empty());
            }

            @Override
            public <T> DataResult<Pair<Optional<A>, T>> decode(DynamicOps<T> ops, T input) {
                if (input == null || input.equals(ops.empty())) return DataResult.success(Pair.of(Optional.empty(), input));
                return self.decode(ops, input).map(p -> Pair.of(Optional.of(p.getFirst()), p.getSecond()));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, true);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return lenientOptionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(value, input));
            }
        };
    }

    /**
     * DataFixerUpper's stable() returns a codec marked with a stable lifecycle. This stub keeps no
     * lifecycle at all and returns the same codec unchanged.
     */
    default Codec<A> stable() {
        return this;
    }

    // ---- primitives ----

    private static <A> Codec<A> primitive(String name, PrimitiveRead<A> read, PrimitiveWrite<A> write) {
        return new Codec<>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                T value = (T) write.write((DynamicOps) ops, input);
                if (prefix == null || prefix.equals(ops.empty())) {
                    return DataResult.success(value);
                }
                return DataResult.error(() -> "Cannot encode " + name + " into a non-empty prefix " + prefix, prefix);
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                if (input == null) {
                    return DataResult.error(() -> "Missing " + name);
                }
                return ((DataResult<A>) read.read((DynamicOps) ops, input)).map(a -> Pair.of(a, input));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    private static <A> Codec<A> numeric(String name, Function<Number, A> convert, PrimitiveWrite<A> write) {
        return primitive(name, (ops, input) -> ops.getNumberValue(input).map(convert), write);
    }

    /** Raw-typed reader used by the primitive codecs. */
    @FunctionalInterface
    interface PrimitiveRead<A> {
        DataResult<A> read(DynamicOps<Object> ops, Object input);
    }

    /** Raw-typed writer used by the primitive codecs. */
    @FunctionalInterface
    interface PrimitiveWrite<A> {
        Object write(DynamicOps<Object> ops, A value);
    }
}
