/*
 * Loads Bedrock geometry JSON from resource packs and keeps two views of each model under an id
 * taken from the file name. One view is a baked ModelPart tree for drawing, and the other is a
 * PosableModel over the same root for animating it. reload clears both tables and refills them,
 * and bakedOf and posableOf read them. A file that fails to parse, bake or cast is logged, counted
 * and skipped.
 */
package dev.elnedor.journeyclient.feature.cosmetics.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.TexturedModel
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import dev.elnedor.journeyclient.core.resource.logger
import java.io.InputStreamReader
import net.minecraft.client.model.geom.ModelPart
import net.minecraft.resources.Identifier
import net.minecraft.server.packs.resources.ResourceManager

object BedrockModels {
    val directories = mutableListOf("models/bedrock/models", "models/bedrock/cosmetics/models")

    private val baked = HashMap<Identifier, ModelPart>()
    private val posable = HashMap<Identifier, PosableModel>()

    fun reload(resourceManager: ResourceManager) {
        baked.clear()
        posable.clear()

        var failed = 0
        for (directory in directories) {
            // The filter accepts any .json file, and identifierOf then drops the folder part of
            // its path.
            val resources = resourceManager.listResources(directory) { it.path.endsWith(".json") }
            for ((path, resource) in resources) {
                // For example, models/bedrock/models/hats/tophat.geo.json becomes tophat in the
                // same namespace, so files with the same name in different folders replace each
                // other.
                val id = identifierOf(path)
                try {
                    val model = InputStreamReader(resource.open(), Charsets.UTF_8)
                        .use { TexturedModel.GSON.fromJson(it, TexturedModel::class.java) }

                    val definition = model.create()
                    val root = definition.bakeRoot()

                    baked[id] = root
                    // The root is registered as root together with its named children, so
                    // animations can address bones by name.
                    posable[id] = PosableModel(root as Bone).also { it.registerPartAndAllNamedChildren("root", root) }
                } catch (e: Exception) {
                    failed++
                    logger.error("Failed to load bedrock model {} (from {})", id, path, e)
                }
            }
        }

        logger.info("Loaded {} bedrock models{}", baked.size, if (failed > 0) " ($failed failed)" else "")
    }

    fun bakedOf(id: Identifier): ModelPart? = baked[id]

    fun posableOf(id: Identifier): PosableModel? = posable[id]

    // Model id is the file name without directories and the ".json" / ".geo" suffixes.
    fun identifierOf(path: Identifier): Identifier = Identifier.fromNamespaceAndPath(
        path.namespace,
        path.path.substringAfterLast('/').removeSuffix(".json").removeSuffix(".geo")
    )
}
