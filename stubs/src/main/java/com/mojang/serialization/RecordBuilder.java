/* Stand-in for DataFixerUpper's RecordBuilder: collects named fields (and errors) while a map codec encodes. */
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers encoded fields and error messages until build merges them into a prefix. It is a
 * concrete class here, where DataFixerUpper's RecordBuilder is an interface.
 */
public class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(String key, T value) {
        fields.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial().ifPresent(v -> fields.put(key, v));
        value.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    public <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops, value));
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    /** Merges the fields into {@code prefix} (a map or empty). */
    public DataResult<T> build(T prefix) {
        DataResult<T> result = ops.mergeToMap(prefix, fields);
        if (!errors.isEmpty()) {
            String message = String.join("; ", errors);
            T partial = result.resultOrPartial().orElse(null);
            return partial != null ? DataResult.error(() -> message, partial) : DataResult.error(() -> message);
        }
        return result;
    }
}
