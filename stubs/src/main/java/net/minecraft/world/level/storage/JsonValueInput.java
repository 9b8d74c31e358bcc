/* Stand-in for Minecraft's TagValueInput: a ValueInput reading from a JSON object (the stand-in's save format). */
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public class JsonValueInput implements ValueInput {
    private final JsonObject json;

    public JsonValueInput(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() {
        return json;
    }

    private JsonPrimitive primitive(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
    }

    private Number number(String key) {
        JsonPrimitive p = primitive(key);
        return p != null && p.isNumber() ? p.getAsNumber() : null;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement element = json.get(key);
        if (element == null) return Optional.empty();
        // A value the codec cannot parse gives an empty Optional with nothing reported, whereas
        // Minecraft's TagValueInput reports the failure to its problem reporter.
        return codec.parse(JsonOps.INSTANCE, element).result();
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        JsonPrimitive p = primitive(key);
        if (p == null) return defaultValue;
        if (p.isBoolean()) return p.getAsBoolean();
        return p.isNumber() ? p.getAsInt() != 0 : defaultValue;
    }

    @Override
    public byte getByteOr(String key, byte defaultValue) {
        Number n = number(key);
        return n != null ? n.byteValue() : defaultValue;
    }

    @Override
    public short getShortOr(String key, short defaultValue) {
        Number n = number(key);
        return n != null ? n.shortValue() : defaultValue;
    }

    @Override
    public Optional<Integer> getInt(String key) {
        Number n = number(key);
        return n != null ? Optional.of(n.intValue()) : Optional.empty();
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return getInt(key).orElse(defaultValue);
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return getLong(key).orElse(defaultValue);
    }

    @Override
    public Optional<Long> getLong(String key) {
        Number n = number(key);
        return n != null ? Optional.of(n.longValue()) : Optional.empty();
    }

    @Override
    public float getFloatOr(String key, float defaultValue) {
        Number n = number(key);
        return n != null ? n.floatValue() : defaultValue;
    }

    @Override
    public double getDoubleOr(String key, double defaultValue) {
        Number n = number(key);
        return n != null ? n.doubleValue() : defaultValue;
    }

    @Override
    public Optional<String> getString(String key) {
        JsonPrimitive p = primitive(key);
        return p != null && p.isString() ? Optional.of(p.getAsString()) : Optional.empty();
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        JsonElement element = json.get(key);
        // Any JSON array counts here, each element read as an int, whereas Minecraft's
        // TagValueInput answers only for a stored int array tag.
        if (element == null || !element.isJsonArray()) return Optional.empty();
        JsonArray array = element.getAsJsonArray();
        int[] values = new int[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsInt();
        return Optional.of(values);
    }

    @Override
    public Optional<ValueInput> child(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonObject() ? Optional.of(new JsonValueInput(element.getAsJsonObject())) : Optional.empty();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new JsonValueInput(new JsonObject()));
    }
}
