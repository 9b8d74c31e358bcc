/* Stand-in for Minecraft's WolfSoundVariant: the sound sets of a wolf variant, adult and baby. */
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record WolfSoundVariant(WolfSoundVariant.WolfSoundSet adultSounds, WolfSoundVariant.WolfSoundSet babySounds) {
    public record WolfSoundSet(
        Holder<SoundEvent> ambientSound,
        Holder<SoundEvent> deathSound,
        Holder<SoundEvent> growlSound,
        Holder<SoundEvent> hurtSound,
        Holder<SoundEvent> pantSound,
        Holder<SoundEvent> whineSound
    ) {
    }
}
