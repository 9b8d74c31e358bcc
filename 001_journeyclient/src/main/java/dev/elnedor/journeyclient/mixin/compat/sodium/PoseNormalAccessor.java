/*
 * Exposes the private trustedNormals flag of PoseStack.Pose so the Sodium quad encoder wrapper can
 * read it.
 */
package dev.elnedor.journeyclient.mixin.compat.sodium;

import com.mojang.blaze3d.vertex.PoseStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PoseStack.Pose.class)
public interface PoseNormalAccessor {
    @Accessor("trustedNormals")
    boolean journeyclient$trustedNormals();
}
