/* Stand-in for Minecraft's RenderTypes: factories for the render types, one per name and texture. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    private static RenderType of(String name, Identifier texture, boolean translucent, boolean emissive, boolean cull, boolean glint) {
        // Each call builds a new instance, where Minecraft memoizes these per texture; equals on
        // name and texture keeps the copies interchangeable as keys.
        return new RenderType(name, texture, translucent, emissive, cull, glint);
    }

    public static RenderType entitySolid(Identifier texture) {
        return of("entity_solid", texture, false, false, true, false);
    }

    public static RenderType entitySolidZOffsetForward(Identifier texture) {
        return of("entity_solid_z_offset_forward", texture, false, false, true, false);
    }

    public static RenderType entityCutout(Identifier texture) {
        return of("entity_cutout", texture, false, false, true, false);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return of("entity_cutout_cull", texture, false, false, true, false);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return of("entity_cutout_no_cull", texture, false, false, false, false);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return of("entity_translucent", texture, true, false, false, false);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return of("entity_translucent_emissive", texture, true, true, false, false);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return of("armor_cutout_no_cull", texture, false, false, false, false);
    }

    public static RenderType armorCutoutNoCullGlint(Identifier texture) {
        return of("armor_cutout_no_cull_glint", texture, false, false, false, true);
    }

    public static RenderType text(Identifier texture) {
        return of("text", texture, true, true, false, false);
    }

    public static RenderType itemEntityTranslucentCull(Identifier texture) {
        return of("item_entity_translucent_cull", texture, true, false, true, false);
    }
}
