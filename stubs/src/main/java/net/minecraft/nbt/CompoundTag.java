/* Stand-in for Minecraft's CompoundTag: a named-tag map (here string keys to plain values and nested compounds). */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putLong(String key, long value) {
        tags.put(key, value);
    }

    public void putDouble(String key, double value) {
        tags.put(key, value);
    }

    /**
     * Stores a Boolean, not a byte as vanilla does, so getIntOr on this key gives the default here
     * while vanilla gives 0 or 1.
     */
    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        tags.put(key, value);
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    public Optional<Integer> getInt(String key) {
        return tags.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public int getIntOr(String key, int defaultValue) {
        return getInt(key).orElse(defaultValue);
    }

    public long getLongOr(String key, long defaultValue) {
        return tags.get(key) instanceof Number n ? n.longValue() : defaultValue;
    }

    public double getDoubleOr(String key, double defaultValue) {
        return tags.get(key) instanceof Number n ? n.doubleValue() : defaultValue;
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return tags.get(key) instanceof Boolean b ? b : defaultValue;
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /**
     * Prints the map form such as {id=5}, not vanilla's SNBT text such as {id:5}.
     */
    @Override
    public String toString() {
        return tags.toString();
    }
}
