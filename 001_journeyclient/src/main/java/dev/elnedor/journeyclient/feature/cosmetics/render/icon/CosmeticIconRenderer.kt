/*
 * Supplies the picture-in-picture renderer that draws the states queued by CosmeticIcons.render.
 * For each CosmeticIconState it sets item lighting and hands the state's icon to
 * CosmeticIcons.submit, which draws it around the origin.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render.icon

import com.mojang.blaze3d.platform.Lighting
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer
import net.minecraft.client.renderer.SubmitNodeCollector

// Picture-in-picture renderer that draws one cosmetic icon into a scratch texture,
// which is then drawn into the slot.
internal class CosmeticIconRenderer : PictureInPictureRenderer<CosmeticIconState>() {
    /**
     * Ties this renderer to CosmeticIconState, so queued states of that class are routed here.
     */
    override fun getRenderStateClass(): Class<CosmeticIconState> = CosmeticIconState::class.java

    override fun getTextureLabel(): String = "Journey cosmetic icon"

    // The icon is centred on the origin, so start from the middle of the texture.
    override fun getTranslateY(height: Int, guiScale: Int): Float = height / 2f

    /**
     * Runs once per queued state. Lighting is set before submit, so the model is drawn with item
     * lighting already active.
     */
    override fun renderToTexture(state: CosmeticIconState, pose: PoseStack, collector: SubmitNodeCollector) {
        // Light the model the way 3D items are lit.
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D)
        CosmeticIcons.submit(state.icon, pose, collector)
    }
}
