/*
 * Jade discovers this entry point through the WailaPlugin annotation, and it attaches the canvas
 * tooltip provider to CanvasEntity on the client.
 */
package dev.elnedor.journeyclient.feature.painting.compat

import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import snownee.jade.api.EntityAccessor
import snownee.jade.api.IComponentProvider
import snownee.jade.api.IWailaClientRegistration
import snownee.jade.api.IWailaPlugin
import snownee.jade.api.WailaPlugin

@WailaPlugin
class JadePaintingPlugin : IWailaPlugin {

    override fun registerClient(registration: IWailaClientRegistration) {
        // The tooltip is resolved by name, so its class is only loaded when Jade calls this.
        @Suppress("UNCHECKED_CAST")
        val tooltip = Class.forName(CLIENT_TOOLTIP).getField("INSTANCE").get(null)
            as IComponentProvider<EntityAccessor>
        registration.registerEntityComponent(tooltip, CanvasEntity::class.java)
    }

    private companion object {
        /**
         * This must equal JadeCanvasTooltip's fully qualified name, and INSTANCE is the static
         * field Kotlin emits for an object. Renaming or moving the object therefore breaks the
         * lookup only at run time.
         */
        const val CLIENT_TOOLTIP = "dev.elnedor.journeyclient.feature.painting.compat.JadeCanvasTooltip"
    }
}
