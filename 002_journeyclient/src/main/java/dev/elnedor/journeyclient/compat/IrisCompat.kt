/*
 * Wraps the Iris queries so they answer false when Iris is absent or its API fails. The first
 * failure disables every later query.
 */
package dev.elnedor.journeyclient.compat

import dev.elnedor.journeyclient.utils.logger

import kotlin.jvm.JvmStatic

import net.fabricmc.loader.api.FabricLoader

/**Guards every entry into Iris's API so Journey runs fine without it.*/
object IrisCompat {

    /**
     * Checked once, when the object is first loaded.
     */
    private val irisLoaded = FabricLoader.getInstance().isModLoaded("iris")

    /**
     * Volatile, so a disable on one thread is seen by the render threads that query afterwards.
     */
    @Volatile
    private var unavailable = false

    @JvmStatic
    fun isShaderPackInUse(): Boolean {
        if (!irisLoaded || unavailable) return false

        return try {
            IrisApiAccess.isShaderPackInUse()
        } catch (failure: LinkageError) {
            disable(failure)
        } catch (failure: RuntimeException) {
            disable(failure)
        }
    }

    @JvmStatic
    fun isRenderingShadowPass(): Boolean {
        if (!irisLoaded || unavailable) return false

        return try {
            IrisApiAccess.isRenderingShadowPass()
        } catch (failure: LinkageError) {
            disable(failure)
        } catch (failure: RuntimeException) {
            disable(failure)
        }
    }

    /**Suppresses repeated failures, then treats Iris as inactive.*/
    private fun disable(failure: Throwable): Boolean {
        // Once this is set, both queries return false without touching Iris again.
        unavailable = true
        logger.warn("Iris is loaded but its API could not be queried; treating shader packs as inactive.", failure)
        return false
    }
}
