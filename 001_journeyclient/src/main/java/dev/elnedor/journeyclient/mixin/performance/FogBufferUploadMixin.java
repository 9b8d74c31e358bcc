/*
 * Replaces the fog renderer's mapped uniform update with a CPU-side staging ByteBuffer and an
 * explicit command-encoder write, controlled by a system property. The constructor adds usage flag
 * 8 to the ring buffer and logs the mode. At the head of updateBuffer(FogData), vanilla's own
 * packing method fills the staging buffer. The buffer is then written to the ring buffer's current
 * slice, and the original method is cancelled.
 */
package dev.elnedor.journeyclient.mixin.performance;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FogRenderer.class)
public abstract class FogBufferUploadMixin {
    /**
     * Read once at class load; unset means enabled, and any value other than "true" (ignoring
     * case) disables it.
     */
    @Unique
    private static final boolean journeyclient$explicitFogUpload = Boolean.parseBoolean(
        System.getProperty("journeyclient.performance.explicitFogUpload", "true")
    );

    @Shadow @Final private MappableRingBuffer regularBuffer;

    /**
     * Shadowed so the vanilla fog packing layout is reused; at runtime, calls bind to the target
     * class's method.
     */
    @Shadow
    private void updateBuffer(
        ByteBuffer buffer,
        int offset,
        Vector4f color,
        float environmentalStart,
        float environmentalEnd,
        float renderDistanceStart,
        float renderDistanceEnd,
        float skyEnd,
        float cloudEnd
    ) {
        throw new AssertionError("Mixin shadow");
    }

    /**
     * Allocated once with FOG_UBO_SIZE bytes through LWJGL, which yields a direct buffer, and
     * reused for every update.
     */
    @Unique
    private ByteBuffer journeyclient$fogUpload;

    @ModifyArg(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/MappableRingBuffer;<init>(Ljava/util/function/Supplier;II)V"
        ),
        index = 1
    )
    private int journeyclient$allowFogUpload(int usage) {
        // Usage flag 8 lets the ring buffer receive explicit uploads.
        return journeyclient$explicitFogUpload
            ? usage | GpuBuffer.USAGE_COPY_DST
            : usage;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void journeyclient$logFogUploadMode(CallbackInfo ci) {
        LoggerFactory.getLogger("journey-client").info(
            "Journey Client explicit fog uploads: {}",
            journeyclient$explicitFogUpload ? "enabled" : "disabled"
        );
    }

    @Inject(
        method = "updateBuffer(Lnet/minecraft/client/renderer/fog/FogData;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void journeyclient$uploadFog(
        FogData fog,
        CallbackInfo ci
    ) {
        // With the property off, vanilla's mapped update runs, matching the constructor, which
        // then adds no flag 8.
        if (!journeyclient$explicitFogUpload) {
            return;
        }

        if (journeyclient$fogUpload == null) {
            journeyclient$fogUpload = BufferUtils.createByteBuffer(
                FogRenderer.FOG_UBO_SIZE
            );
        }

        journeyclient$fogUpload.clear();
        updateBuffer(
            journeyclient$fogUpload,
            0,
            fog.color,
            fog.environmentalStart,
            fog.environmentalEnd,
            fog.renderDistanceStart,
            fog.renderDistanceEnd,
            fog.skyEnd,
            fog.cloudEnd
        );
        // Clearing before packing and again before the write resets position and limit to the full
        // FOG_UBO_SIZE capacity, so the whole staging buffer is written whatever position packing
        // left.
        journeyclient$fogUpload.clear();
        RenderSystem.getDevice()
            .createCommandEncoder()
            .writeToBuffer(
                regularBuffer.currentBuffer().slice(),
                journeyclient$fogUpload
            );
        // Cancelling skips vanilla's map-based update, which would otherwise write the same fog
        // data a second time.
        ci.cancel();
    }
}
