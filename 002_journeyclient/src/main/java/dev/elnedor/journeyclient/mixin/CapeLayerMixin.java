/*
 * Replaces the player cape layer with cloak cosmetics. At the head of each render call, the method
 * suppresses the cape entirely when a backpack cosmetic is equipped. Otherwise, if the equipped
 * cloak has a cloak-texture part, it cancels the vanilla cape and draws that texture on the
 * layer's own cape model. The cloak's sway is derived from the player's trailing cloak position
 * minus its actual position, both interpolated by partialTicks, together with body yaw and stride.
 * An optional second pass draws an emissive overlay.
 */
package dev.elnedor.journeyclient.mixin;

import dev.elnedor.journeyclient.cosmetic.Cosmetic;
import dev.elnedor.journeyclient.cosmetic.CosmeticEntities;
import dev.elnedor.journeyclient.cosmetic.CosmeticType;
import dev.elnedor.journeyclient.cosmetic.part.CloakTexturePart;
import dev.elnedor.journeyclient.cosmetic.part.ModelPart;
import dev.elnedor.journeyclient.cosmetic.part.PartType;
import dev.elnedor.journeyclient.utils.RenderHelperKt;

import net.minecraft.class_1304;
import net.minecraft.class_1664;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_972.class)
public abstract class CapeLayerMixin extends class_3887<class_742, class_591<class_742>> {
    public CapeLayerMixin(class_3883<class_742, class_591<class_742>> featureRendererContext) {
        super(featureRendererContext);
    }

    /**
     * This inject replaces the rendering of the player's cape if the player has an equipped cloak cosmetic.
     * If the player has a backpack cosmetic, this cancels the rendering of the player's cape entirely.
     */
    @Inject(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/client/player/AbstractClientPlayer;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true
    )
    public void render(class_4587 poseStack, class_4597 buffer, int packedLight, class_742 livingEntity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The backpack check runs first, so a player wearing both a backpack and a cloak shows no
        // cape at all.
        if (CosmeticEntities.getEquippedCosmetic(livingEntity.method_5667(), CosmeticType.BACKPACK) != null) {
            ci.cancel();
            return;
        }

        CloakTexturePart cloak = getCloakForPlayer(livingEntity);
        // Returning without cancelling lets the vanilla cape render for players who have no
        // cloak-texture part.
        if (cloak == null) {
            return;
        }

        // The vanilla cape is cancelled before the visibility checks, so when those checks fail
        // nothing is drawn at all.
        ci.cancel();

        if (!livingEntity.method_5767() && livingEntity.method_7348(class_1664.field_7559)) {
            if (livingEntity.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) {
                return;
            }

            // Every push here is matched by the pop at the end of the block, so the translation
            // and rotations below stay local to this layer.
            poseStack.method_22903();
            poseStack.method_46416(0.0F, 0.0F, 0.125F);
            // Each delta is the interpolated trailing cloak coordinate minus the interpolated
            // entity coordinate, each lerped by partialTicks between the previous and current
            // values.
            double dX = class_3532.method_16436(partialTicks, livingEntity.field_7524, livingEntity.field_7500)
                    - class_3532.method_16436(partialTicks, livingEntity.field_6014, livingEntity.method_23317());
            double dY = class_3532.method_16436(partialTicks, livingEntity.field_7502, livingEntity.field_7521)
                    - class_3532.method_16436(partialTicks, livingEntity.field_6036, livingEntity.method_23318());
            double dZ = class_3532.method_16436(partialTicks, livingEntity.field_7522, livingEntity.field_7499)
                    - class_3532.method_16436(partialTicks, livingEntity.field_5969, livingEntity.method_23321());
            float bodyYaw = class_3532.method_17821(partialTicks, livingEntity.field_6220, livingEntity.field_6283);
            double sinYaw = class_3532.method_15374(bodyYaw * ((float) Math.PI / 180F));
            double negCosYaw = -class_3532.method_15362(bodyYaw * ((float) Math.PI / 180F));
            // The vertical delta becomes a tilt clamped to [-6, 32]; for example, dY 0.5 gives 5,
            // and dY 4 gives 40, which is clamped to 32.
            float tilt = (float) dY * 10.0F;
            tilt = class_3532.method_15363(tilt, -6.0F, 32.0F);
            // The horizontal delta is projected onto the body-yaw direction for backOffset,
            // clamped to [0, 150], and onto its perpendicular for sideOffset, clamped to [-20,
            // 20]. For example, at yaw 0 (sin 0, negCos -1) with dZ -0.3, backOffset is 30.
            float backOffset = (float) (dX * sinYaw + dZ * negCosYaw) * 100.0F;
            backOffset = class_3532.method_15363(backOffset, 0.0F, 150.0F);
            float sideOffset = (float) (dX * negCosYaw - dZ * sinYaw) * 100.0F;
            sideOffset = class_3532.method_15363(sideOffset, -20.0F, 20.0F);
            if (backOffset < 0.0F) {
                backOffset = 0.0F;
            }

            float strideAmount = class_3532.method_16439(partialTicks, livingEntity.field_7505, livingEntity.field_7483);
            // This adds a sinusoidal bob of sin(value * 6) * 32 scaled by strideAmount, so a zero
            // stride adds nothing.
            tilt += class_3532.method_15374(class_3532.method_16439(partialTicks, livingEntity.field_6039, livingEntity.field_5973) * 6.0F) * 32.0F * strideAmount;
            if (livingEntity.method_18276()) {
                tilt += 25.0F;
            }

            // The cape pitch is 6 + backOffset / 2 + tilt; for example, backOffset 30 and tilt 5
            // give 26 degrees. The two following rotations apply half of sideOffset.
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(6.0F + backOffset / 2.0F + tilt));
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(sideOffset / 2.0F));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - sideOffset / 2.0F));

            int tickCount = livingEntity.field_6012;
            class_2960 cloakTexture;
            // Animated cloaks pick a frame from the entity's tick counter, so frames advance per
            // whole tick, independent of partialTicks.
            if (cloak.isAnimated()) {
                cloakTexture = cloak.getFrame(tickCount);
            } else {
                cloakTexture = cloak.getBaseTexture();
            }
            class_4588 vertexConsumer = buffer.getBuffer(class_1921.method_23572(cloakTexture));
            // Emissive cloaks draw even the base pass at the fixed light value instead of
            // packedLight.
            this.method_17165().method_2823(poseStack, vertexConsumer, cloak.isEmissive() ? 15728880 : packedLight, class_4608.field_21444);

            if (cloak.isEmissive()) {
                poseStack.method_22903();

                class_2960 emissiveTexture;
                if (cloak.isAnimated()) {
                    emissiveTexture = cloak.getEmissiveFrame(tickCount);
                } else {
                    emissiveTexture = cloak.getEmissiveTexture();
                }

                // A null emissive texture skips only the overlay; the base pass has already been
                // drawn.
                if (emissiveTexture != null) {
                    class_4588 emissiveVertexConsumer = buffer.getBuffer(RenderHelperKt.createRenderType("journey_cloak_emissive", emissiveTexture, true, true));
                    this.method_17165().method_2823(poseStack, emissiveVertexConsumer, 15728880, class_4608.field_21444);
                }

                poseStack.method_22909();
            }

            poseStack.method_22909();
        }
    }

    /**
     * Returns the first CLOAK_TEXTURE part of the equipped cloak cosmetic. It returns null when no
     * cloak is equipped or when that part is not a CloakTexturePart.
     */
    @Unique
    private CloakTexturePart getCloakForPlayer(class_742 player) {
        Cosmetic cloak = CosmeticEntities.getEquippedCosmetic(player.method_5667(), CosmeticType.CLOAK);
        if (cloak != null) {
            ModelPart part = cloak.getFirstPartOfType(PartType.CLOAK_TEXTURE);
            if (part instanceof CloakTexturePart cloakTexture) {
                return cloakTexture;
            }
        }
        return null;
    }
}
