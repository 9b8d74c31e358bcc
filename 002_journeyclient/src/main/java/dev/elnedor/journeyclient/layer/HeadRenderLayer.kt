/*
 * Draws the player's equipped head cosmetic as a feature layer on the player model. The model's
 * head part serves as the physics attachment. Copied into the pose, it is also the frame for plain
 * parts, so they follow the head's rotation before the shared static adjustment is applied.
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
class HeadRenderLayer(renderLayerParent: class_3883<class_1657, class_591<class_1657>>, val isAlex: Boolean)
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
        // Nothing is drawn when the player has no HEAD cosmetic equipped.
        CosmeticEntities.getEquippedCosmetic(entity.method_5667(), CosmeticType.HEAD)?.let { cosmetic ->
            val head = method_17165().method_2838()
            renderCosmeticParts(cosmetic, entity, isAlex, head, poseStack, buffer, packedLight, partialTick, ageInTicks) {
                head.method_22703(it)
                class_976.method_32798(it, false)
            }
        }
    }
}
