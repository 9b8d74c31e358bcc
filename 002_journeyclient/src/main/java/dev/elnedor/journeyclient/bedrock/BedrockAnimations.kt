/*
 * Loads bedrock animation groups from every resource whose path ends in .animation.json under the
 * listed directories, and indexes each animation by name for get. Each reload clears the index and
 * rebuilds it from scratch, so get returns null for every name until a reload has run. An
 * animation that fails validation is logged and left out. A group that fails to parse is logged
 * and skipped without stopping the remaining files.
 */
package dev.elnedor.journeyclient.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.BedrockAnimationReferenceFactory
import com.cobblemon.mod.common.client.render.models.blockbench.JsonPose
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationAdapter
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationGroup
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import dev.elnedor.journeyclient.utils.logger
import net.minecraft.class_3300

object BedrockAnimations {
    /**
     * Directories are scanned in list order, which decides which definition wins when two share a
     * name.
     */
    val directories = mutableListOf("models/bedrock/animations", "models/bedrock/cosmetics/animations")
    private val gson = GsonBuilder()
        .disableHtmlEscaping()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(BedrockAnimation::class.java, BedrockAnimationAdapter)
        .create()

    private val animations = HashMap<String, BedrockAnimation>()

    fun reload(resourceManager: class_3300) {
        JsonPose.registerAnimationFactory("bedrock", BedrockAnimationReferenceFactory)
        animations.clear()

        var loadedGroups = 0
        directories.forEach { directory ->
            resourceManager.method_14488(directory) { it.method_12832().endsWith(".animation.json") }.forEach { (path, resource) ->
                try {
                    val group = resource.method_14482().reader().use { reader ->
                        gson.fromJson(reader, BedrockAnimationGroup::class.java)
                    }
                    // Counts every group that parsed, even if all of its animations are later
                    // rejected.
                    loadedGroups++
                    group.animations.forEach { (name, animation) ->
                        // the animation takes the key it has in its group as its name
                        animation.name = name
                        try {
                            animation.checkForErrors()
                        } catch (exception: Throwable) {
                            logger.error("Bedrock animation {} in {} is invalid: {}", name, path, exception.message)
                            // This returns only from the per-animation lambda, so the group's
                            // remaining animations still load.
                            return@forEach
                        }
                        // All groups and directories share one flat namespace. For example, an
                        // animation in the cosmetics directory replaces one of the same name
                        // loaded earlier from models/bedrock/animations, and only a warning is
                        // logged.
                        val existing = animations.put(name, animation)
                        if (existing != null) {
                            logger.warn("Bedrock animation {} redefined by {}", name, path)
                        }
                    }
                } catch (exception: Exception) {
                    logger.error("Failed to load bedrock animation group {}", path, exception)
                }
            }
        }
        // The first number counts distinct names kept, so redefinitions and rejected animations
        // make it smaller than the total parsed.
        logger.info("Loaded {} bedrock animations from {} groups", animations.size, loadedGroups)
    }

    operator fun get(name: String): BedrockAnimation? = animations[name]
}
