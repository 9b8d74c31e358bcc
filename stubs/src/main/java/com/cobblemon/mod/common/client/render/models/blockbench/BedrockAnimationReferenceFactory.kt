/* Stand-in for Cobblemon's factory for "bedrock" animation references. */
package com.cobblemon.mod.common.client.render.models.blockbench

object BedrockAnimationReferenceFactory : AnimationReferenceFactory
