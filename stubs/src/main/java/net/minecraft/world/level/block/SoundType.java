/* Stand-in for Minecraft's SoundType. */
package net.minecraft.world.level.block;

/**
 * Only break and place sounds here; Minecraft's SoundType also carries step, hit and fall sounds.
 */
public record SoundType(float volume, float pitch, net.minecraft.sounds.SoundEvent breakSound, net.minecraft.sounds.SoundEvent placeSound) {
}
