/* Stand-in for Minecraft's WolfSoundVariants: the built-in wolf sound sets. */
package net.minecraft.world.entity.animal.wolf;

public final class WolfSoundVariants {
    private WolfSoundVariants() {
    }

    public enum SoundSet {
        CLASSIC("classic", ""),
        PUGLIN("puglin", "_puglin"),
        SAD("sad", "_sad"),
        ANGRY("angry", "_angry"),
        GRUMPY("grumpy", "_grumpy"),
        BIG("big", "_big"),
        CUTE("cute", "_cute");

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
