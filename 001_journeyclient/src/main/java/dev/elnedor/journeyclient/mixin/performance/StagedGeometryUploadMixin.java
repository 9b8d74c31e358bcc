/*
 * Adds an optional direct OpenGL upload path for staged vertex geometry, switched off unless its
 * system property is "true". When enabled, the first buffer pool built by the constructor gets
 * copy-destination usage. uploadDrawsToBuffers then sends write-only maps of supported slices
 * through an ExplicitBufferUpload view instead of mapping them. Each staged buffer's mode is
 * logged once per debug label.
 */
package dev.elnedor.journeyclient.mixin.performance;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.elnedor.journeyclient.core.render.ExplicitBufferUpload;
import dev.elnedor.journeyclient.core.render.OpenGlBufferUpload;
import dev.elnedor.journeyclient.core.render.RenderModeLog;

import java.util.function.Supplier;

import net.minecraft.client.renderer.StagedVertexBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StagedVertexBuffer.class)
public abstract class StagedGeometryUploadMixin {

    @Unique
    private static final boolean journeyclient$explicitGeometryUpload = Boolean.parseBoolean(
            System.getProperty("journeyclient.performance.explicitGeometryUpload", "false")
    );

    @Unique
    private ExplicitBufferUpload journeyclient$geometryUpload;

    // Usage bit 8 allows the staging buffer as a copy destination.
    @ModifyArg(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/StagedVertexBuffer$GpuBufferPool;"
                            + "<init>(Ljava/util/function/Supplier;I)V",
                    ordinal = 0
            ),
            index = 1
    )
    private int journeyclient$allowStagingUpload(final int usage) {
        // For example usage 0x20 becomes 0x28 when enabled; only the first pool construction in
        // the constructor is changed.
        return journeyclient$explicitGeometryUpload ? usage | GpuBuffer.USAGE_COPY_DST : usage;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void journeyclient$logGeometryMode(
            final Supplier<String> debugLabelFactory,
            final int size,
            final CallbackInfo ci
    ) {
        // The label comes from the same supplier passed to the constructor, so staged buffers with
        // one label log only once.
        RenderModeLog.once(
                "explicit geometry uploads",
                journeyclient$explicitGeometryUpload,
                debugLabelFactory.get(),
                ", supported OpenGL buffers only"
        );
    }

    @WrapOperation(
            method = "uploadDrawsToBuffers",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;"
                            + "map(ZZ)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice$MappedView;"
            )
    )
    private GpuBufferSlice.MappedView journeyclient$uploadGeometry(
            final GpuBufferSlice destination,
            final boolean read,
            final boolean write,
            final Operation<GpuBufferSlice.MappedView> mapOperation
    ) {
        // Unlike the uniform path there is no usage 0x80 check, but supports() still requires bit
        // 8, which this class adds only to the first pool.
        if (journeyclient$explicitGeometryUpload
                && !read
                && write
                && OpenGlBufferUpload.supports(destination)) {
            if (journeyclient$geometryUpload == null) {
                // One helper is created lazily and reused for all uploads from this staged buffer.
                journeyclient$geometryUpload = new ExplicitBufferUpload(OpenGlBufferUpload::write);
            }
            return journeyclient$geometryUpload.mapWrite(destination);
        }
        // Other maps pass through with their original flags unchanged.
        return mapOperation.call(destination, read, write);
    }
}
