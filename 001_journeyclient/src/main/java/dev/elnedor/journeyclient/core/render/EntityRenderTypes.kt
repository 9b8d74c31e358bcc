/*
 * Picks a vanilla entity render type by flag priority, so emissive overrides translucent. For
 * example, emissive=true with translucent=false still yields the translucent emissive type.
 */
package dev.elnedor.journeyclient.core.render

import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.client.renderer.rendertype.RenderTypes
import net.minecraft.resources.Identifier

/**
 * Creates the entity render type for [texture]: translucent emissive when [emissive] is set,
 * otherwise translucent when [translucent] is set, otherwise cutout with culling.
 */
fun createRenderType(texture: Identifier, emissive: Boolean, translucent: Boolean): RenderType = when {
    emissive -> RenderTypes.entityTranslucentEmissive(texture)
    translucent -> RenderTypes.entityTranslucent(texture)
    else -> RenderTypes.entityCutoutCull(texture)
}
