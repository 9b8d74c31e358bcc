/*
 * Draws the player's equipped arm cosmetic as a feature layer on the player model. It looks up the
 * ARM cosmetic by the player's id and hands it to renderCosmeticParts with arm set to true. The
 * transform it supplies moves the pose onto the model's arm, then reorients and offsets it.
 */
package dev.elnedor.journeyclient.layer

import dev.elnedor.journeyclient.cosmetic.CosmeticEntities
import dev.elnedor.journeyclient.cosmetic.CosmeticType
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1306
import net.minecraft.class_1657
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_591
import net.minecraft.class_7833

@Environment(EnvType.CLIENT)
class ArmRenderLayer(renderLayerParent: class_3883<class_1657, class_591<class_1657>>, val isAlex: Boolean)
    : class_3887<class_1657, class_591<class_1657>>(renderLayerParent) {
    override fun method_4199(
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        entity: class_1657,
        limbSwing: Float,
        limbSwingAmount: Float,
        partialTick: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float
    ) {
        CosmeticEntities.getEquippedCosmetic(entity.method_5667(), CosmeticType.ARM)?.let { cosmetic ->
            renderCosmeticParts(cosmetic, entity, isAlex, method_17165().field_27433, poseStack, buffer, packedLight, partialTick, ageInTicks, arm = true) {
                method_17165().method_2803(class_1306.field_6182, it)
                // These two rotations turn the arm's frame so the cosmetic lines up with it; the
                // translation below then shifts it 0.125 along one axis and 0.625 along another.
                it.method_22907(class_7833.field_40714.rotationDegrees(-90f))
                it.method_22907(class_7833.field_40716.rotationDegrees(180f))
                it.method_46416(0.0f, 0.125f, -0.625f) // TODO: Adjust to work with slim arms (0.0 x)
            }
        }
    }
}
