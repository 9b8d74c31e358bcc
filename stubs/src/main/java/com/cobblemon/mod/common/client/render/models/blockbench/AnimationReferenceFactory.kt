/* Stand-in for Cobblemon's AnimationReferenceFactory: resolves animation references in JSON poses (the mod only registers one). */
package com.cobblemon.mod.common.client.render.models.blockbench

interface AnimationReferenceFactory
