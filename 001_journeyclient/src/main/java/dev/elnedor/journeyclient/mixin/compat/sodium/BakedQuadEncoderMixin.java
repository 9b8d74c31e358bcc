/*
 * Wraps Sodium's quad vertex writing. When the quad is a vanilla BakedQuad, the quad is encoded
 * with SodiumQuadEncoder.write instead of Sodium's original method. That call gets Sodium's own
 * color-multiplication setting and the pose's trusted-normals flag, which is read through
 * PoseNormalAccessor. Any other quad view is passed unchanged to the original method.
 */
package dev.elnedor.journeyclient.mixin.compat.sodium;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import dev.elnedor.journeyclient.core.compat.SodiumQuadEncoder;

import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.caffeinemc.mods.sodium.client.model.quad.BakedQuadView;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.immediate.model.BakedModelEncoder", remap = false)
public abstract class BakedQuadEncoderMixin {
    /**
     * Read from Sodium's encoder so the replacement path makes the same color-multiplication
     * choice as the method it wraps.
     */
    @Shadow
    @Final
    private static boolean USE_COLOR_MULTIPLICATION;

    @WrapMethod(method = "writeQuadVertices")
    private static void journeyclient$encodeBakedQuad(
        VertexBufferWriter writer,
        PoseStack.Pose pose,
        BakedQuadView quad,
        QuadInstance instance,
        Operation<Void> original
    ) {
        if (quad instanceof BakedQuad baked) {
            // The cast through Object is needed because PoseStack.Pose does not implement the
            // accessor interface at compile time; the accessor mixin adds it at runtime.
            SodiumQuadEncoder.write(
                writer,
                pose,
                baked,
                quad,
                instance,
                USE_COLOR_MULTIPLICATION,
                ((PoseNormalAccessor) (Object) pose).journeyclient$trustedNormals()
            );
        } else {
            original.call(writer, pose, quad, instance);
        }
    }
}
