/*
 * Builds a named render type for one texture, choosing its settings from the emissive and
 * translucent flags and passing translucent on to the final factory call.
 */
package dev.elnedor.journeyclient.utils

import net.minecraft.class_1921
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_4668

fun createRenderType(name: String, texture: class_2960, emissive: Boolean, translucent: Boolean): class_1921 {

    // The first choice depends on both flags: emissive gives field_38344 whatever translucent is,
    // while non-emissive picks field_29407 if translucent and field_29451 otherwise.
    val compositeState = class_1921.class_4688.method_23598()
        .method_34578(if (emissive && translucent) class_1921.field_38344 else if (!emissive && translucent) class_1921.field_29407 else if (!emissive) class_1921.field_29451 else class_1921.field_38344)
        .method_34577(class_4668.class_4683(texture, false, false))
        .method_23615(class_1921.field_21366)
        .method_23603(if(emissive) class_1921.field_21345 else class_1921.field_21344)
        .method_23616(if(emissive) class_1921.field_21350 else class_1921.field_21349)
        .method_23611(class_1921.field_21385).method_23617(false)

    return class_1921.method_24049(name, class_290.field_1580, class_293.class_5596.field_27382, 256, true, translucent, compositeState)
}
