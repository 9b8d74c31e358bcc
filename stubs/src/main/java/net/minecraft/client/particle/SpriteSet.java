/* Stand-in for Minecraft's SpriteSet: the sprites a particle type lists in its particles/<id>.json. */
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    /** The sprite for a point in a particle's life (age 0 → first, age == lifetime → last). */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();
}
