/* Stand-in for Cobblemon's RenderContext: typed values handed to a model for one render. */
package com.cobblemon.mod.common.client.render.models.blockbench.repository

class RenderContext {
    private val values = HashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun has(key: String) = key in values
}
