/*
 * Draws the player's equipped backpack cosmetic as a feature layer on the player model. The
 * model's body part is the attachment point given to the physics step. It is also the frame that
 * the transform copies into the pose before the static adjustment, so plain parts follow the
 * torso's rotation.
 */
package dev.elnedor.journeyclient.layer

import dev.elnedor.journeyclient.cosmetic.CosmeticEntities
import dev.elnedor.journeyclient.cosmetic.CosmeticType
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1657
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_591
import net.minecraft.class_976

@Environment(EnvType.CLIENT)
class BodyRenderLayer(renderLayerParent: class_3883<class_1657, class_591<class_1657>>, val isAlex: Boolean)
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
        CosmeticEntities.getEquippedCosmetic(entity.method_5667(), CosmeticType.BACKPACK)?.let { cosmetic ->
            val body = method_17165().field_3391
            renderCosmeticParts(cosmetic, entity, isAlex, body, poseStack, buffer, packedLight, partialTick, ageInTicks) {
                body.method_22703(it)
                // Applies the same static pose adjustment as the head layer, with the flag set to
                // false.
                class_976.method_32798(it, false)
            }
        }
    }
}
