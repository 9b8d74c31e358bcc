/*
 * Calls Iris's API directly. In this code it is reached only through IrisCompat, which checks for
 * Iris first.
 */
package dev.elnedor.journeyclient.compat

import net.irisshaders.iris.api.v0.IrisApi

/**Direct calls so this class must only load once Iris is present.*/
internal object IrisApiAccess {

    @Suppress("DEPRECATION")
    fun isShaderPackInUse(): Boolean = IrisApi.getInstance().isShaderPackInUse

    fun isRenderingShadowPass(): Boolean = IrisApi.getInstance().isRenderingShadowPass
}
