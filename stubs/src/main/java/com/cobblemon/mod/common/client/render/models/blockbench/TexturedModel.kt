/*
 * Stand-in for Cobblemon's TexturedModel: Bedrock geometry JSON ("minecraft:geometry") read by
 * Gson and turned into a vanilla LayerDefinition, so that bakeRoot gives a ModelPart tree with one
 * part per bone (locators become extra bones, rotated cubes get their own child part).
 */
package com.cobblemon.mod.common.client.render.models.blockbench

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import net.minecraft.client.model.geom.PartPose
import net.minecraft.client.model.geom.builders.CubeDeformation
import net.minecraft.client.model.geom.builders.CubeListBuilder
import net.minecraft.client.model.geom.builders.LayerDefinition
import net.minecraft.client.model.geom.builders.MeshDefinition
import net.minecraft.client.model.geom.builders.PartDefinition

class TexturedModel {
    @SerializedName("format_version")
    var formatVersion: String? = null

    @SerializedName("minecraft:geometry")
    var geometry: List<ModelGeometry>? = null

    /** Builds the mesh from the first geometry; throws on a malformed model. */
    fun create(): LayerDefinition {
        val geometry = this.geometry?.firstOrNull() ?: throw IllegalArgumentException("Model has no minecraft:geometry")
        val description = geometry.description
        val mesh = MeshDefinition()
        val root = mesh.getRoot()

        val bones = ArrayList<ModelBone>()
        for (bone in geometry.bones.orEmpty()) {
            val name = bone.name ?: throw IllegalArgumentException("A bone has no name")
            bones += bone
            for ((locatorName, locator) in bone.locators.orEmpty()) {
                bones += locatorBone(name, locatorName, locator)
            }
        }
        bones += ModelBone().apply { name = LOCATOR_PREFIX + "root" }

        val byName = HashMap<String, ModelBone>()
        for (bone in bones) byName[bone.name!!] = bone

        val defined = HashMap<String, PartDefinition>()
        val visiting = HashSet<String>()
        fun define(bone: ModelBone): PartDefinition {
            val name = bone.name!!
            defined[name]?.let { return it }
            if (!visiting.add(name)) throw IllegalArgumentException("Bone '$name' is its own ancestor")
            val parentBone = bone.parent?.let { byName[it] ?: throw IllegalArgumentException("Bone '$name' has unknown parent '$it'") }
            val parentPart = if (parentBone == null) root else define(parentBone)
            val pivot = vec(bone.pivot, "pivot of $name")
            val pose = if (parentBone == null) {
                PartPose(0F, 0F, 0F, 0F, 0F, 0F, 1F, 1F, 1F)
            } else {
                val parentPivot = vec(parentBone.pivot, "pivot of ${parentBone.name}")
                val rotation = vec(bone.rotation, "rotation of $name")
                PartPose(
                    -(parentPivot[0] - pivot[0]), parentPivot[1] - pivot[1], -(parentPivot[2] - pivot[2]),
                    rad(rotation[0]), rad(rotation[1]), rad(rotation[2]),
                    1F, 1F, 1F,
                )
            }

            val cubes = CubeListBuilder.create()
            val rotatedCubes = ArrayList<Pair<Int, ModelCube>>()
            bone.cubes.orEmpty().forEachIndexed { index, cube ->
                if (cube.rotation != null) rotatedCubes += index to cube else addCube(cubes, cube, bone, pivot)
            }
            val part = parentPart.addOrReplaceChild(name, cubes, pose)
            for ((index, cube) in rotatedCubes) {
                val cubePivot = if (cube.pivot != null) vec(cube.pivot, "cube pivot in $name") else pivot
                val rotation = vec(cube.rotation, "cube rotation in $name")
                val cubeList = CubeListBuilder.create()
                addCube(cubeList, cube, bone, cubePivot)
                part.addOrReplaceChild(
                    "%$name%$index",
                    cubeList,
                    PartPose(
                        -(pivot[0] - cubePivot[0]), pivot[1] - cubePivot[1], -(pivot[2] - cubePivot[2]),
                        rad(rotation[0]), rad(rotation[1]), rad(rotation[2]),
                        1F, 1F, 1F,
                    ),
                )
            }
            visiting.remove(name)
            defined[name] = part
            return part
        }

        bones.forEach { define(it) }

        val width = description?.textureWidth ?: 64
        val height = description?.textureHeight ?: 64
        return LayerDefinition.create(mesh, width, height)
    }

    private fun addCube(builder: CubeListBuilder, cube: ModelCube, bone: ModelBone, pivot: FloatArray) {
        val origin = vec(cube.origin ?: throw IllegalArgumentException("Cube in '${bone.name}' has no origin"), "cube origin")
        val size = vec(cube.size ?: throw IllegalArgumentException("Cube in '${bone.name}' has no size"), "cube size")
        val (u, v) = uvOf(cube.uv)
        builder.texOffs(u, v)
        builder.mirror(cube.mirror ?: bone.mirror ?: false)
        builder.addBox(
            origin[0] - pivot[0],
            -(origin[1] - pivot[1] + size[1]),
            origin[2] - pivot[2],
            size[0], size[1], size[2],
            CubeDeformation(cube.inflate ?: 0F),
        )
    }

    /** Box UV [u, v]; for per-face UV the north face's (or the first face's) corner. */
    private fun uvOf(uv: JsonElement?): Pair<Int, Int> {
        if (uv == null || uv.isJsonNull) return 0 to 0
        if (uv.isJsonArray) {
            val array = uv.asJsonArray
            if (array.size() != 2) throw IllegalArgumentException("Bad uv $uv")
            return array[0].asFloat.toInt() to array[1].asFloat.toInt()
        }
        if (uv.isJsonObject) {
            val faces = uv.asJsonObject
            val face = (faces.get("north") ?: faces.entrySet().firstOrNull()?.value)?.asJsonObject ?: return 0 to 0
            return uvOf(face.get("uv"))
        }
        throw IllegalArgumentException("Bad uv $uv")
    }

    private fun locatorBone(boneName: String, locatorName: String, json: JsonElement): ModelBone {
        val bone = ModelBone()
        bone.name = LOCATOR_PREFIX + locatorName
        bone.parent = boneName
        when {
            json.isJsonArray -> bone.pivot = json.asJsonArray.map { it.asFloat }
            json.isJsonObject -> {
                val obj = json.asJsonObject
                bone.pivot = obj.get("offset")?.asJsonArray?.map { it.asFloat } ?: listOf(0F, 0F, 0F)
                bone.rotation = obj.get("rotation")?.asJsonArray?.map { it.asFloat } ?: listOf(0F, 0F, 0F)
            }
            else -> throw IllegalArgumentException("Bad locator '$locatorName' on '$boneName': $json")
        }
        return bone
    }

    private fun vec(values: List<Float>?, what: String): FloatArray {
        if (values == null) return FloatArray(3)
        if (values.size != 3) throw IllegalArgumentException("Expected 3 numbers for $what, got $values")
        return floatArrayOf(values[0], values[1], values[2])
    }

    private fun rad(degrees: Float) = Math.toRadians(degrees.toDouble()).toFloat()

    companion object {
        const val LOCATOR_PREFIX = "internal_locator__"

        val GSON: Gson = GsonBuilder().disableHtmlEscaping().create()
    }
}

class ModelGeometry {
    var description: ModelDescription? = null
    var bones: List<ModelBone>? = null
}

class ModelDescription {
    var identifier: String? = null

    @SerializedName("texture_width")
    var textureWidth: Int? = null

    @SerializedName("texture_height")
    var textureHeight: Int? = null
}

class ModelBone {
    var name: String? = null
    var parent: String? = null
    var pivot: List<Float>? = null
    var rotation: List<Float>? = null
    var mirror: Boolean? = null
    var cubes: List<ModelCube>? = null
    var locators: Map<String, JsonElement>? = null
}

class ModelCube {
    var origin: List<Float>? = null
    var size: List<Float>? = null
    var uv: JsonElement? = null
    var inflate: Float? = null
    var mirror: Boolean? = null
    var pivot: List<Float>? = null
    var rotation: List<Float>? = null
}
