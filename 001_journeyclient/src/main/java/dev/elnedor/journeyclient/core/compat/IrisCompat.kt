/*
 * Answers Iris shader queries without a hard dependency on Iris. Each query first checks that the
 * iris mod is loaded and that the latch is not set, and only then forwards to IrisApiAccess. A
 * LinkageError or RuntimeException from that call sets the shared unavailable flag, logs a warning
 * and yields false. Later calls to either query then short-circuit without touching Iris classes.
 */
package dev.elnedor.journeyclient.core.compat

import dev.elnedor.journeyclient.core.resource.logger

import kotlin.jvm.JvmStatic

import net.fabricmc.loader.api.FabricLoader

/**
 * Optional Iris shader-pack integration.
 */
object IrisCompat {
    /**
     * Checked once, when this object initializes, and cached.
     */
    private val irisLoaded = FabricLoader.getInstance().isModLoaded("iris")

    /** Latches [isShaderPackInUse]/[isRenderingShadowPass] off once the API proves unusable, so a LinkageError doesn't hit every call. */
    @Volatile
    private var unavailable = false

    /** Defaults to false when Iris is absent or its API cannot be used. */
    @JvmStatic
    fun isShaderPackInUse(): Boolean =
        irisLoaded && !unavailable && try {
            IrisApiAccess.isShaderPackInUse()
        } catch (failure: LinkageError) {
            disable(failure)
        } catch (failure: RuntimeException) {
            disable(failure)
        }

    /**
     * Uses the same short-circuit and latch as isShaderPackInUse, so a failure here also switches
     * that query off.
     */
    @JvmStatic
    fun isRenderingShadowPass(): Boolean =
        irisLoaded && !unavailable && try {
            IrisApiAccess.isRenderingShadowPass()
        } catch (failure: LinkageError) {
            disable(failure)
        } catch (failure: RuntimeException) {
            disable(failure)
        }

    private fun disable(failure: Throwable): Boolean {
        unavailable = true
        logger.warn("Iris is loaded but its API could not be queried; treating shader packs as inactive.", failure)
        return false
    }
}
