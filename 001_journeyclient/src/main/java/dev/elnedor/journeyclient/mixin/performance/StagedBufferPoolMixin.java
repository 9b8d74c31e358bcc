/*
 * Keeps a staged vertex buffer pool's free buffers alive from one frame to the next instead of
 * letting endFrame dispose of them. Only when retention is on, endFrame's forEach and its second
 * clear call are skipped for the available list, so those buffers stay there. IdleGpuBufferCache
 * then trims that list at the end of each frame, knowing which buffers acquire() handed out.
 * Closing the pool clears the cache.
 */
package dev.elnedor.journeyclient.mixin.performance;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.device.GpuDevice;

import dev.elnedor.journeyclient.core.render.IdleGpuBufferCache;
import dev.elnedor.journeyclient.core.render.RenderModeLog;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.renderer.StagedVertexBuffer$GpuBufferPool")
public abstract class StagedBufferPoolMixin {

    /**
     * Read once at class load; anything other than "true", ignoring case, turns retention off, and
     * a missing property leaves it on.
     */
    @Unique
    private static final boolean journeyclient$retainStagedBuffers = Boolean.parseBoolean(
            System.getProperty("journeyclient.performance.retainStagedBuffers", "true")
    );

    @Shadow
    @Final
    private List<GpuBuffer> available;

    /**
     * Created on the first endFrame with retention on, so acquires before that, or with retention
     * off, are not recorded.
     */
    @Unique
    private IdleGpuBufferCache journeyclient$idleBuffers;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void journeyclient$logPoolMode(
            final Supplier<String> debugLabelFactory,
            final int usage,
            final CallbackInfo ci
    ) {
        // The text "limit 16 MiB / 16 idle buffers per pool" is only part of the log message; the
        // cache decides what is actually kept.
        RenderModeLog.once(
                "staged buffer retention",
                journeyclient$retainStagedBuffers,
                debugLabelFactory.get(),
                "; limit 16 MiB / 16 idle buffers per pool"
        );
    }

    @Inject(method = "acquire", at = @At("RETURN"))
    private void journeyclient$markAcquired(
            final GpuDevice device,
            final int requestedSize,
            final CallbackInfoReturnable<GpuBuffer> callback
    ) {
        if (journeyclient$idleBuffers != null) {
            journeyclient$idleBuffers.markUsed(callback.getReturnValue());
        }
    }

    @WrapOperation(
            method = "endFrame",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/List;forEach(Ljava/util/function/Consumer;)V"
            )
    )
    private void journeyclient$retainAvailable(
            final List<GpuBuffer> self,
            final Consumer<? super GpuBuffer> action,
            final Operation<Void> forEachOperation
    ) {
        // The identity check means only the available list is spared, and any other list endFrame
        // iterates still gets its action.
        if (!journeyclient$retainStagedBuffers || self != this.available) {
            forEachOperation.call(self, action);
        }
    }

    /**
     * Ordinal 1 targets the second clear() call in endFrame, so the other clear still runs.
     */
    @WrapOperation(
            method = "endFrame",
            at = @At(value = "INVOKE", target = "Ljava/util/List;clear()V", ordinal = 1)
    )
    private void journeyclient$keepAvailableList(
            final List<GpuBuffer> self,
            final Operation<Void> clearOperation
    ) {
        if (!journeyclient$retainStagedBuffers || self != this.available) {
            clearOperation.call(self);
        }
    }

    @Inject(method = "endFrame", at = @At("RETURN"))
    private void journeyclient$trimIdleBuffers(
            final GpuDevice device,
            final CallbackInfo ci
    ) {
        if (!journeyclient$retainStagedBuffers) {
            return;
        }
        if (journeyclient$idleBuffers == null) {
            journeyclient$idleBuffers = new IdleGpuBufferCache();
        }
        // This runs after endFrame finishes, so the cache sees the available list with this
        // frame's retained buffers still in it.
        journeyclient$idleBuffers.endFrame(this.available);
    }

    @Inject(method = "close", at = @At("RETURN"))
    private void journeyclient$forgetClosedBuffers(final CallbackInfo ci) {
        if (journeyclient$idleBuffers != null) {
            journeyclient$idleBuffers.clear();
        }
    }
}
