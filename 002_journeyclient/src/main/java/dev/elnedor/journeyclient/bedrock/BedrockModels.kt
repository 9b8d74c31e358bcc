/*
 * Every .json file under the listed directories is parsed with TexturedModel's Gson, and its root
 * part is stored. The same root, cast to Bone, is wrapped in a PosableModel whose named parts are
 * registered from root down. Both maps are keyed by an id built from the file name alone, so
 * lookups only succeed after reload. A file that fails is counted and logged, and the other files
 * still load.
 */
package dev.elnedor.journeyclient.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.TexturedModel
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import dev.elnedor.journeyclient.utils.logger
import net.minecraft.class_2960
import net.minecraft.class_3300
import net.minecraft.class_630

/**
 * Bedrock geometry models, baked to vanilla [class_630] part trees and posable models on resource
 * reload.
 */
object BedrockModels {
    val directories = mutableListOf("models/bedrock/models", "models/bedrock/cosmetics/models")

    private val baked = HashMap<class_2960, class_630>()
    private val posable = HashMap<class_2960, PosableModel>()

    fun reload(resourceManager: class_3300) {
        baked.clear()
        posable.clear()
        var failed = 0

        directories.forEach { directory ->
            resourceManager.method_14488(directory) { it.method_12832().endsWith(".json") }.forEach { (path, resource) ->
                val id = identifierOf(path)
                try {
                    val geometry = resource.method_14482().reader().use { reader ->
                        TexturedModel.GSON.fromJson(reader, TexturedModel::class.java)
                    }
                    val root = geometry.create().method_32109()
                    baked[id] = root
                    posable[id] = PosableModel(root as Bone).apply {
                        registerPartAndAllNamedChildren("root", root)
                    }
                } catch (exception: Exception) {
                    failed++
                    logger.error("Failed to load bedrock model {} (from {})", id, path, exception)
                }
            }
        }
        // For example, 12 stored ids and 2 failures log "Loaded 12 bedrock models (2 failed)", and
        // the suffix is empty when nothing failed.
        logger.info("Loaded {} bedrock models{}", baked.size, if (failed > 0) " (" + failed + " failed)" else "")
    }

    /** The baked part tree for the model, or null if it was never loaded. */
    fun bakedOf(id: class_2960): class_630? = baked[id]

    /** The posable model for the model, or null if it was never loaded. */
    fun posableOf(id: class_2960): PosableModel? = posable[id]

    /**
     * Keeps the namespace and strips the directories, then .json, then .geo, in that order. For
     * example, both models/bedrock/cosmetics/models/hat.geo.json and
     * models/bedrock/models/hat.json map to the path hat.
     */
    fun identifierOf(path: class_2960): class_2960 {
        val namespace = path.method_12836()
        val file = path.method_12832()
            .substringAfterLast('/')
            .removeSuffix(".json")
            .removeSuffix(".geo")
        return class_2960.method_60655(namespace, file)
    }
}
