/*
 * Stand-in for Cobblemon's BedrockAnimationAdapter: Gson deserializer for one animation of a
 * Bedrock .animation.json ("loop", "animation_length", "bones" with position/rotation/scale as
 * constant vectors, MoLang strings or keyframe maps, and the effect lists).
 */
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

object BedrockAnimationAdapter : JsonDeserializer<BedrockAnimation> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BedrockAnimation {
        if (!json.isJsonObject) throw JsonParseException("An animation must be an object, got $json")
        val obj = json.asJsonObject
        val length = obj.get("animation_length")?.asDouble ?: -1.0
        val loopElement = obj.get("loop")
        val loop = loopElement is JsonPrimitive && loopElement.isBoolean && loopElement.asBoolean
        val shouldLoop = loop && length > 0

        val effects = mutableListOf<BedrockEffect>()
        for (type in listOf("sound_effects", "particle_effects", "timeline")) {
            val list = obj.get(type)?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            for ((seconds, data) in list.entrySet()) {
                effects += BedrockEffect(type, seconds.toDoubleOrNull() ?: throw JsonParseException("Bad $type time '$seconds'"), data.toString())
            }
        }

        val timelines = LinkedHashMap<String, BedrockBoneTimeline>()
        val bones = obj.get("bones")?.takeIf { it.isJsonObject }?.asJsonObject
        if (bones != null) {
            for ((boneName, boneJson) in bones.entrySet()) {
                if (!boneJson.isJsonObject) throw JsonParseException("Bone '$boneName' must be an object")
                val bone = boneJson.asJsonObject
                timelines[boneName] = BedrockBoneTimeline(
                    position = channel(bone.get("position")),
                    rotation = channel(bone.get("rotation")),
                    scale = channel(bone.get("scale")),
                )
            }
        }
        return BedrockAnimation(shouldLoop, length, effects, timelines)
    }

    private fun channel(json: JsonElement?): BedrockBoneValue = when {
        json == null || json.isJsonNull -> EmptyBoneValue
        json.isJsonArray || json.isJsonPrimitive -> vector(json)
        json.isJsonObject -> {
            val frames = json.asJsonObject.entrySet().map { (key, value) ->
                val time = key.trim().toDoubleOrNull() ?: throw JsonParseException("Bad keyframe time '$key'")
                keyFrame(time, value)
            }
            BedrockKeyFrameBoneValue(frames)
        }
        else -> throw JsonParseException("Bad channel $json")
    }

    private fun keyFrame(time: Double, json: JsonElement): BedrockKeyFrame {
        if (!json.isJsonObject) {
            val value = vector(json)
            return BedrockKeyFrame(time, value, value, InterpolationType.LINEAR)
        }
        val obj = json.asJsonObject
        if (obj.has("vector")) {
            val value = vector(obj.get("vector"))
            return BedrockKeyFrame(time, value, value, lerpMode(obj))
        }
        val pre = obj.get("pre")?.let { vector(it) }
        val post = obj.get("post")?.let { vector(it) }
        if (pre == null && post == null) throw JsonParseException("Keyframe at $time has neither pre nor post")
        return BedrockKeyFrame(time, pre ?: post!!, post ?: pre!!, lerpMode(obj))
    }

    private fun lerpMode(obj: JsonObject): InterpolationType =
        when (val mode = obj.get("lerp_mode")?.asString?.lowercase()) {
            null, "linear" -> InterpolationType.LINEAR
            "catmullrom" -> InterpolationType.CATMULLROM
            "step" -> InterpolationType.STEP
            else -> throw JsonParseException("Unknown lerp_mode '$mode'")
        }

    /** [x, y, z] (numbers or MoLang strings), a one-element array, or a single value for all axes. */
    private fun vector(json: JsonElement): MoLangVector {
        if (json.isJsonPrimitive) {
            val value = component(json)
            return MoLangVector(value, value, value)
        }
        if (json.isJsonObject && json.asJsonObject.has("post")) {
            return vector(json.asJsonObject.get("post"))
        }
        if (!json.isJsonArray) throw JsonParseException("Expected a vector, got $json")
        val array: JsonArray = json.asJsonArray
        return when (array.size()) {
            1 -> component(array[0]).let { MoLangVector(it, it, it) }
            3 -> MoLangVector(component(array[0]), component(array[1]), component(array[2]))
            else -> throw JsonParseException("Expected 3 values, got $json")
        }
    }

    private fun component(json: JsonElement): MoLangValue {
        if (!json.isJsonPrimitive) throw JsonParseException("Expected a number or expression, got $json")
        val primitive = json.asJsonPrimitive
        return if (primitive.isNumber) MoLangValue.constant(primitive.asDouble) else MoLangValue.of(primitive.asString)
    }
}
