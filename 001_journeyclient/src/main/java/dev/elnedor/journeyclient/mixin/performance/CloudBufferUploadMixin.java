/*
 * Lets the cloud renderer send its uniform data through an explicit buffer write instead of a
 * mapped GPU buffer, controlled by a system property. The constructor adds usage flag 8 to the
 * cloud ring buffer when the property is on, then logs the mode. During prepare, the second
 * GpuBuffer.map call is wrapped. Write-only maps of buffers that OpenGlBufferUpload supports go to
 * an ExplicitBufferUpload that writes through OpenGlBufferUpload.write. Every other map keeps the
 * original mapping.
 */
package dev.elnedor.journeyclient.mixin.performance;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.elnedor.journeyclient.core.render.ExplicitBufferUpload;
import dev.elnedor.journeyclient.core.render.OpenGlBufferUpload;

import net.minecraft.client.renderer.CloudRenderer;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CloudRenderer.class)
public abstract class CloudBufferUploadMixin {
    /**
     * Read once at class load. An unset property enables the feature; any value other than "true"
     * (ignoring case) disables it.
     */
    @Unique
    private static final boolean journeyclient$explicitCloudUniformUpload = Boolean.parseBoolean(
        System.getProperty("journeyclient.performance.explicitCloudUniformUpload", "true")
    );

    /**
     * Created lazily on the first redirected map, then reused for every later prepare of this
     * renderer.
     */
    @Unique
    private ExplicitBufferUpload journeyclient$cloudUpload;

    @ModifyArg(
        method = "<init>",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/MappableRingBuffer;<init>(Ljava/util/function/Supplier;II)V"
        ),
        index = 1
    )
    private int journeyclient$allowCloudUpload(int usage) {
        // Usage flag 8 lets the ring buffer receive explicit uploads.
        return journeyclient$explicitCloudUniformUpload
            ? usage | GpuBuffer.USAGE_COPY_DST
            : usage;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void journeyclient$logCloudMode(CallbackInfo ci) {
        LoggerFactory.getLogger("journey-client").info(
            "Journey Client explicit cloud uniform uploads: {} (supported OpenGL buffers only; vanilla geometry)",
            journeyclient$explicitCloudUniformUpload ? "enabled" : "disabled"
        );
    }

    /**
     * ordinal = 1 selects the second GpuBuffer.map call in prepare. require and allow of 1 make
     * applying the mixin fail unless exactly one call is wrapped.
     */
    @WrapOperation(
        method = "prepare(ILnet/minecraft/client/CloudStatus;FILnet/minecraft/world/phys/Vec3;JF)V",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/buffers/GpuBuffer;map(ZZ)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice$MappedView;",
            ordinal = 1
        ),
        require = 1,
        allow = 1
    )
    private GpuBufferSlice.MappedView journeyclient$uploadCloudUniforms(
        GpuBuffer destination,
        boolean read,
        boolean write,
        Operation<GpuBufferSlice.MappedView> original
    ) {
        // The property check here matches the flag added in the constructor, so a ring buffer that
        // did not get flag 8 is never written explicitly. Reading or non-writing maps always fall
        // through.
        if (journeyclient$explicitCloudUniformUpload
            && !read
            && write
            && OpenGlBufferUpload.supports(destination.slice())) {
            if (journeyclient$cloudUpload == null) {
                journeyclient$cloudUpload = new ExplicitBufferUpload(
                    OpenGlBufferUpload::write
                );
            }

            return journeyclient$cloudUpload.mapWrite(destination.slice());
        }

        return original.call(destination, read, write);
    }
}
