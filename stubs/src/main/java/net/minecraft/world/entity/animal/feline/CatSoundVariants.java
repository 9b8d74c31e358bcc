/* Stand-in for Minecraft's CatSoundVariants: the built-in cat sound sets. */
package net.minecraft.world.entity.animal.feline;

public final class CatSoundVariants {
    private CatSoundVariants() {
    }

    public enum SoundSet {
        CLASSIC("classic", ""),
        ROYAL("royal", "_royal");

        private final String identifier;
        private final String soundEventSuffix;

        SoundSet(String identifier, String soundEventSuffix) {
            this.identifier = identifier;
            this.soundEventSuffix = soundEventSuffix;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getSoundEventSuffix() {
            return soundEventSuffix;
        }
    }
}
