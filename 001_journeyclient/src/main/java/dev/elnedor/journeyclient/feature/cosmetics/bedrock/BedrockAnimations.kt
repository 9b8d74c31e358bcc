/*
 * Loads Bedrock animation files from resource packs into a table keyed by animation name and
 * serves them by name. reload rebuilds the table from every file ending in .animation.json under
 * each entry of directories. It validates each animation and logs problems instead of failing. get
 * then reads that table.
 */
package dev.elnedor.journeyclient.feature.cosmetics.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.BedrockAnimationReferenceFactory
import com.cobblemon.mod.common.client.render.models.blockbench.JsonPose
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationAdapter
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationGroup
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dev.elnedor.journeyclient.core.resource.logger
import java.io.InputStreamReader
import net.minecraft.server.packs.resources.ResourceManager

object BedrockAnimations {
    /**
     * The list is read on every reload, so directories added to it before a reload are scanned
     * too.
     */
    val directories = mutableListOf("models/bedrock/animations", "models/bedrock/cosmetics/animations")

    private val gson: Gson = GsonBuilder()
        .disableHtmlEscaping()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(BedrockAnimation::class.java, BedrockAnimationAdapter)
        .create()

    /**
     * Keyed by the animation's name inside its file, not by file id, so the namespace plays no
     * part in lookups and names are shared across all files.
     */
    private val animations = HashMap<String, BedrockAnimation>()

    fun reload(resourceManager: ResourceManager) {
        JsonPose.registerAnimationFactory("bedrock", BedrockAnimationReferenceFactory)

        animations.clear()

        var groups = 0
        for (directory in directories) {
            val resources = resourceManager.listResources(directory) { it.path.endsWith(".animation.json") }
            for ((id, resource) in resources) {
                try {
                    val group = InputStreamReader(resource.open(), Charsets.UTF_8)
                        .use { gson.fromJson(it, BedrockAnimationGroup::class.java) }
                    groups++
                    for ((name, animation) in group.animations) {
                        // The group's key becomes the animation's name, which is the same key that
                        // get looks it up by.
                        animation.name = name
                        try {
                            animation.checkForErrors()
                        } catch (e: Throwable) {
                            logger.error("Bedrock animation {} in {} is invalid: {}", name, id, e.message)
                            // An animation that fails validation is skipped, and the others in the
                            // same file still load.
                            continue
                        }
                        val previous = animations.put(name, animation)
                        // When two files define the same name, the later one wins and a warning is
                        // logged.
                        if (previous != null) logger.warn("Bedrock animation {} redefined by {}", name, id)
                    }
                } catch (e: Exception) {
                    // A file that cannot be read or parsed is logged and skipped without stopping
                    // the reload.
                    logger.error("Failed to load bedrock animation group {}", id, e)
                }
            }
        }

        logger.info("Loaded {} bedrock animations from {} groups", animations.size, groups)
    }

    fun get(name: String): BedrockAnimation? = animations[name]
}
