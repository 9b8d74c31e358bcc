/* Stand-in for Minecraft's ValueInput: reads saved data by key, with defaults, plain or through a codec. */
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

public interface ValueInput {
    /** The decoded value, or empty when the key is missing or does not decode. */
    <T> Optional<T> read(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean defaultValue);

    byte getByteOr(String key, byte defaultValue);

    short getShortOr(String key, short defaultValue);

    Optional<Integer> getInt(String key);

    int getIntOr(String key, int defaultValue);

    long getLongOr(String key, long defaultValue);

    Optional<Long> getLong(String key);

    float getFloatOr(String key, float defaultValue);

    double getDoubleOr(String key, double defaultValue);

    Optional<String> getString(String key);

    String getStringOr(String key, String defaultValue);

    Optional<int[]> getIntArray(String key);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);
}
