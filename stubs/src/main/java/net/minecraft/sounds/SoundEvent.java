/* Stand-in for Minecraft's SoundEvent: a sound id, optionally with a fixed hearing range. */
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class SoundEvent {
    private final Identifier location;
    private final Optional<Float> fixedRange;

    public SoundEvent(Identifier location, Optional<Float> fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(Identifier location, float range) {
        return new SoundEvent(location, Optional.of(range));
    }

    public Identifier location() {
        return location;
    }

    public Identifier getLocation() {
        return location;
    }

    public Optional<Float> fixedRange() {
        return fixedRange;
    }

    /** How far away the sound is heard at the given volume (16 blocks per unit of volume, as vanilla). */
    public float getRange(float volume) {
        return fixedRange.orElse(volume > 1.0F ? 16.0F * volume : 16.0F);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SoundEvent other && other.location.equals(location) && other.fixedRange.equals(fixedRange);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
