/*
 * Lowers the seventh float local stored in the elytra model's setupAnim for player entities,
 * unless method_6128 is true. The amount subtracted grows with how far the player moved since the
 * previous tick. Other entities keep the original value.
 */
package dev.elnedor.journeyclient.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_4592;
import net.minecraft.class_563;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_563.class)
public abstract class ElytraModelMixin<T extends class_1309> extends class_4592<T> {

    @ModifyVariable(
            method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("STORE"),
            ordinal = 6
    )
    private float setSpread(float originalValue, T entity) {
        if (entity instanceof class_742) {
            if (entity.method_6128()) {
                return originalValue;
            }

            double deltaX = Math.abs(entity.field_6014 - entity.method_23317());
            double deltaY = Math.abs(entity.field_6036 - entity.method_23318());
            double deltaZ = Math.abs(entity.field_5969 - entity.method_23321());
            // Speed is the length of the per-tick movement vector. Values below 0.08 count as
            // standing still; the rest are divided by 3 and clamped to [0, 0.5]. For example, 0.3
            // subtracts 0.1, and 0.05 subtracts 0.
            float speed = (float) class_3532.method_33825(deltaX, deltaY, deltaZ);
            if (speed < 0.08) {
                speed = 0;
            }
            speed /= 3;

            speed = class_3532.method_15363(speed, 0.0F, 0.5F);

            return originalValue - speed;
        }

        return originalValue;
    }
}
