/* Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one camera-facing textured quad with size, colour and a sprite. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float rCol = 1.0f;
    protected float gCol = 1.0f;
    protected float bCol = 1.0f;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2.0f;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2.0f;
    }

    /** Which draw group (texture sheet and blending) the quad goes to. */
    public abstract Layer getLayer();

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    /** The quad's colour as ARGB. */
    public int colorArgb() {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        int r = Math.round(Math.max(0f, Math.min(1f, rCol)) * 255);
        int g = Math.round(Math.max(0f, Math.min(1f, gCol)) * 255);
        int b = Math.round(Math.max(0f, Math.min(1f, bCol)) * 255);
        return a << 24 | r << 16 | g << 8 | b;
    }

    @Override
    public Particle scale(float scale) {
        quadSize *= scale;
        return super.scale(scale);
    }

    /** A draw group: opaque or translucent quads from the particle atlas. */
    public static final class Layer {
        /**
         * Only the two particle-atlas layers exist in this stub, and each holds just a name and a
         * translucency flag; Minecraft's layers also name their texture atlas and render pipeline.
         */
        public static final Layer OPAQUE = new Layer("opaque", false);
        public static final Layer TRANSLUCENT = new Layer("translucent", true);

        private final String name;
        private final boolean translucent;

        public Layer(String name, boolean translucent) {
            this.name = name;
            this.translucent = translucent;
        }

        public boolean translucent() {
            return translucent;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
