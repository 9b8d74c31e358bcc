/* Stand-in for Cobblemon's JsonPose: holds the animation reference factories by type name. */
package com.cobblemon.mod.common.client.render.models.blockbench

class JsonPose {
    companion object {
        val animationFactories = HashMap<String, AnimationReferenceFactory>()

        fun registerAnimationFactory(id: String, factory: AnimationReferenceFactory) {
            animationFactories[id] = factory
        }
    }
}
