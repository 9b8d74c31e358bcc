/* Stand-in for Minecraft's CatSoundVariant: the sound sets of a cat variant, adult and baby. */
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record CatSoundVariant(CatSoundVariant.CatSoundSet adultSounds, CatSoundVariant.CatSoundSet babySounds) {
    public record CatSoundSet(
        Holder<SoundEvent> ambientSound,
        Holder<SoundEvent> strayAmbientSound,
        Holder<SoundEvent> hissSound,
        Holder<SoundEvent> hurtSound,
        Holder<SoundEvent> deathSound,
        Holder<SoundEvent> purrSound
    ) {
    }
}
