/*
 * Gives dynamic GPU data storage an explicit upload path for its transform buffers, controlled by
 * a system property. Ring buffers created in the constructor and in resizeBuffers gain usage flag
 * 8 when their usage already has flag 0x80, and the constructor logs the mode for such storages.
 * The slice map call inside all four writeData variants is wrapped. Write-only maps of 0x80
 * buffers that OpenGlBufferUpload supports go through one lazily created ExplicitBufferUpload; all
 * other maps use the original.
 */
package dev.elnedor.journeyclient.mixin.performance;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.elnedor.journeyclient.core.render.ExplicitBufferUpload;
import dev.elnedor.journeyclient.core.render.OpenGlBufferUpload;

import net.minecraft.client.renderer.DynamicGpuDataStorageMapped;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DynamicGpuDataStorageMapped.class)
public abstract class DynamicUniformUploadMixin {
    /**
     * Read once at class load; unset means enabled, and any value other than "true" (ignoring
     * case) disables it.
     */
    @Unique
    private static final boolean journeyclient$explicitTransformUpload = Boolean.parseBoolean(
        System.getProperty("journeyclient.performance.explicitTransformUpload", "true")
    );

    @Unique
    private ExplicitBufferUpload journeyclient$uniformUpload;

    /**
     * require and allow of 2 demand exactly two matching ring buffer creations across the
     * constructor and resizeBuffers, so buffers rebuilt on resize get flag 8 too. For example,
     * usage 0x80 becomes 0x88, while 0x40 stays 0x40.
     */
    @ModifyArg(
        method = {"<init>", "resizeBuffers"},
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/MappableRingBuffer;<init>(Ljava/util/function/Supplier;II)V"
        ),
        index = 1,
        require = 2,
        allow = 2
    )
    private int journeyclient$allowUniformUploads(int usage) {
        // Only buffers with usage flag 0x80 get flag 8 for explicit uploads.
        return journeyclient$explicitTransformUpload
            && (usage & GpuBuffer.USAGE_UNIFORM) != 0
            ? usage | GpuBuffer.USAGE_COPY_DST
            : usage;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void journeyclient$logUniformUploadMode(
        String label,
        int size,
        int usage,
        int capacity,
        CallbackInfo ci
    ) {
        // Only storages whose usage has 0x80 are logged, matching the buffers that can get flag 8.
        // The label shows which storage the line belongs to.
        if ((usage & GpuBuffer.USAGE_UNIFORM) != 0) {
            LoggerFactory.getLogger("journey-client").info(
                "Journey Client explicit transform uploads: {} ({}, supported OpenGL buffers only)",
                journeyclient$explicitTransformUpload ? "enabled" : "disabled",
                label
            );
        }
    }

    @WrapOperation(
        method = {
            "writeData(Lnet/minecraft/client/renderer/DynamicGpuDataStorage$DynamicGpuData;)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;",
            "writeData([Lnet/minecraft/client/renderer/DynamicGpuDataStorage$DynamicGpuData;)[Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;",
            "writeDataBatched(Ljava/util/List;)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;",
            "writeDataBatchedMultiple(Ljava/util/List;)[Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;"
        },
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;map(ZZ)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice$MappedView;"
        ),
        require = 4,
        allow = 4
    )
    private GpuBufferSlice.MappedView journeyclient$uploadUniforms(
        GpuBufferSlice destination,
        boolean read,
        boolean write,
        Operation<GpuBufferSlice.MappedView> original
    ) {
        // Checking 0x80 on the slice's own buffer limits this path to buffers that got flag 8 in
        // the constructor or on resize.
        if (journeyclient$explicitTransformUpload
            && !read
            && write
            && (destination.buffer().usage() & GpuBuffer.USAGE_UNIFORM) != 0
            && OpenGlBufferUpload.supports(destination)) {
            // One uploader serves every writeData variant and every buffer of this storage,
            // including buffers replaced by resizeBuffers.
            if (journeyclient$uniformUpload == null) {
                journeyclient$uniformUpload = new ExplicitBufferUpload(
                    OpenGlBufferUpload::write
                );
            }

            return journeyclient$uniformUpload.mapWrite(destination);
        }

        return original.call(destination, read, write);
    }

}
