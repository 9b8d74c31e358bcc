/*
 * Thin pass-through to Iris's singleton API that reports whether a shader pack is active and
 * whether the current render is the shadow pass.
 */
package dev.elnedor.journeyclient.core.compat

import net.irisshaders.iris.api.v0.IrisApi

/**
 * Confines access to Iris's API so the outer [IrisCompat] shim stays mod-free: only this object
 * touches Iris classes, and it is only reached once Iris is known to be loaded.
 */
internal object IrisApiAccess {
    fun isShaderPackInUse(): Boolean = IrisApi.getInstance().isShaderPackInUse
    fun isRenderingShadowPass(): Boolean = IrisApi.getInstance().isRenderingShadowPass
}
