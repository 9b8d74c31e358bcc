/* Stand-in for Minecraft's SoundManager: records every sound the client plays, in order, so it can be read back. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    /** One played sound. */
    public record Played(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    private final List<Played> played = new ArrayList<>();

    public synchronized void play(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
        played.add(new Played(sound, source, x, y, z, volume, pitch));
    }

    /** Everything played so far, oldest first. */
    public synchronized List<Played> played() {
        return List.copyOf(played);
    }

    public synchronized void clear() {
        played.clear();
    }

    public void stop() {
        clear();
    }
}
