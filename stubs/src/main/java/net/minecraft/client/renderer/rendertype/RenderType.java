/* Stand-in for Minecraft's RenderType: how submitted geometry is drawn (texture, transparency, lighting, culling). */
package net.minecraft.client.renderer.rendertype;

import java.util.Objects;
import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;
    private final boolean translucent;
    private final boolean emissive;
    private final boolean cull;
    private final boolean glint;

    public RenderType(String name, Identifier texture, boolean translucent, boolean emissive, boolean cull, boolean glint) {
        this.name = name;
        this.texture = texture;
        this.translucent = translucent;
        this.emissive = emissive;
        this.cull = cull;
        this.glint = glint;
    }

    public String name() {
        return name;
    }

    /** The texture sampled, or null for untextured types. */
    public Identifier texture() {
        return texture;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    public boolean isEmissive() {
        return emissive;
    }

    public boolean isCull() {
        return cull;
    }

    public boolean hasGlint() {
        return glint;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && name.equals(type.name) && Objects.equals(texture, type.texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture == null ? "" : ":" + texture) + "]";
    }
}
