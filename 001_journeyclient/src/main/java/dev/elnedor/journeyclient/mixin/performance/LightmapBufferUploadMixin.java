/*
 * Routes the lightmap's write-only buffer mapping in render through an ExplicitBufferUpload,
 * controlled by a system property. That uploader writes straight through the render device's
 * command encoder. The constructor adds usage flag 8 to the ring buffer and logs the mode. Unlike
 * the cloud and transform paths, no OpenGlBufferUpload support check is made, so every write-only
 * map is redirected while the property is on.
 */
package dev.elnedor.journeyclient.mixin.performance;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.elnedor.journeyclient.core.render.ExplicitBufferUpload;

import net.minecraft.client.renderer.Lightmap;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Lightmap.class)
public abstract class LightmapBufferUploadMixin {
    /**
     * Read once at class load; unset means enabled, and any value other than "true" (ignoring
     * case) disables it.
     */
    @Unique
    private static final boolean journeyclient$explicitLightmapUpload = Boolean.parseBoolean(
        System.getProperty("journeyclient.performance.explicitLightmapUpload", "true")
    );

    @Unique
    private ExplicitBufferUpload journeyclient$lightmapUpload;

    @ModifyArg(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/MappableRingBuffer;<init>(Ljava/util/function/Supplier;II)V"
        ),
        index = 1
    )
    private int journeyclient$allowLightmapUpload(int usage) {
        // Usage flag 8 lets the ring buffer receive explicit uploads.
        return journeyclient$explicitLightmapUpload
            ? usage | GpuBuffer.USAGE_COPY_DST
            : usage;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void journeyclient$logLightmapUploadMode(CallbackInfo ci) {
        LoggerFactory.getLogger("journey-client").info(
            "Journey Client explicit lightmap uploads: {}",
            journeyclient$explicitLightmapUpload ? "enabled" : "disabled"
        );
    }

    /**
     * No ordinal is given, so every matching GpuBuffer.map call inside render is wrapped.
     */
    @WrapOperation(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/buffers/GpuBuffer;map(ZZ)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice$MappedView;"
        )
    )
    private GpuBufferSlice.MappedView journeyclient$uploadLightmap(
        GpuBuffer destination,
        boolean read,
        boolean write,
        Operation<GpuBufferSlice.MappedView> original
    ) {
        // Reading or non-writing maps still reach the original mapping.
        if (journeyclient$explicitLightmapUpload && !read && write) {
            if (journeyclient$lightmapUpload == null) {
                // The write callback opens a fresh command encoder for each write and copies the
                // data into the given slice. The uploader itself is built once per lightmap and
                // kept.
                journeyclient$lightmapUpload =
                    new ExplicitBufferUpload(
                        (slice, data) -> RenderSystem.getDevice()
                            .createCommandEncoder()
                            .writeToBuffer(slice, data)
                    );
            }

            return journeyclient$lightmapUpload.mapWrite(destination.slice());
        }

        return original.call(destination, read, write);
    }
}
