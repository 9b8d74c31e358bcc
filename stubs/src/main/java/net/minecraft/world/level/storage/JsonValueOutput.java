/* Stand-in for Minecraft's TagValueOutput: a ValueOutput writing into a JSON object (the stand-in's save format). */
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonValueOutput implements ValueOutput {
    private static final Logger LOGGER = LoggerFactory.getLogger("ValueOutput");

    private final JsonObject json;

    public JsonValueOutput(JsonObject json) {
        this.json = json;
    }

    public JsonValueOutput() {
        this(new JsonObject());
    }

    public JsonObject json() {
        return json;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        DataResult<JsonElement> result = codec.encodeStart(JsonOps.INSTANCE, value);
        // A value that fails to encode is only logged and its key left unwritten, whereas
        // Minecraft's TagValueOutput reports the failure to its problem reporter.
        if (result.result().isPresent()) json.add(key, result.result().get());
        else LOGGER.error("Failed to save '{}': {}", key, result.error().map(Object::toString).orElse("unknown error"));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        json.addProperty(key, value);
    }

    @Override
    public void putByte(String key, byte value) {
        json.addProperty(key, value);
    }

    @Override
    public void putShort(String key, short value) {
        json.addProperty(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        json.addProperty(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        json.addProperty(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        json.addProperty(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        json.addProperty(key, value);
    }

    @Override
    public void putString(String key, String value) {
        json.addProperty(key, value);
    }

    @Override
    public void putIntArray(String key, int[] value) {
        JsonArray array = new JsonArray();
        for (int v : value) array.add(v);
        json.add(key, array);
    }

    @Override
    public ValueOutput child(String key) {
        JsonObject child = new JsonObject();
        json.add(key, child);
        return new JsonValueOutput(child);
    }

    @Override
    public void discard(String key) {
        json.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return json.size() == 0;
    }
}
