/* Stand-in for Minecraft's TextureAtlasSprite: a named region of a texture atlas with its UV bounds. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier name;
    private final int width;
    private final int height;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(Identifier atlasLocation, Identifier name, int width, int height, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.width = width;
        this.height = height;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** A sprite covering a whole atlas of its own. */
    public TextureAtlasSprite(Identifier name, int width, int height) {
        this(name, name, width, height, 0f, 1f, 0f, 1f);
    }

    /**
     * Sprites are built directly here, while Minecraft's come from atlas stitching; this one
     * assumes a 16x16 sprite filling its own atlas.
     */
    public TextureAtlasSprite(Identifier name) {
        this(name, 16, 16);
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public Identifier getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + name + "]";
    }
}
