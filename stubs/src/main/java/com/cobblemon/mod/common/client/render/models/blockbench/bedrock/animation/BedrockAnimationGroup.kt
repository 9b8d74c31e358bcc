/* Stand-in for Cobblemon's BedrockAnimationGroup: the top level of a .animation.json file (read by Gson). */
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

class BedrockAnimationGroup(
    val formatVersion: String,
    val animations: Map<String, BedrockAnimation>,
)
