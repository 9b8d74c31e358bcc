/*
 * Finds canvas entities in a level, either the one a view ray meets first or the block of
 * same-facing canvases that two chosen canvases span. Both queries first gather live canvases of
 * the canvas entity type inside a search box, then narrow them down. `lookedAt` ranks ray hits by
 * distance. `between` hands wall rectangles to `CanvasGeometry` and maps its answer back onto the
 * gathered list.
 */
package dev.elnedor.journeyclient.feature.painting.entity

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasGeometry
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Finds painting canvases by querying the canvas entities near a point or a pair of canvases.
 */
object CanvasSweep {
    const val REACH = 16.0

    /**
     * The nearest live canvas whose slightly grown bounding box a ray from [from] along [look] meets within
     * [reach], or null when the ray meets none.
     */
    fun lookedAt(level: Level, from: Vec3, look: Vec3, reach: Double): CanvasEntity? {
        // The ray's length is `reach` times the length of `look`, so a unit `look` with reach 16
        // from (0,0,0) along x ends at (16,0,0).
        val to = from.add(look.scale(reach))
        // Growing by 1 gathers canvases that only graze the ray. For that example the region runs
        // from (-1,-1,-1) to (17,1,1).
        val region = AABB(from, to).inflate(1.0)
        return level.getEntities(PaintingContent.CANVAS_ENTITY, region) { it.isAlive }
            .mapNotNull { canvas ->
                // Test the ray against the canvas's bounding box grown by a small margin.
                val hitBox = canvas.boundingBox.inflate(0.05)
                // `clip` gives the entry point as an `Optional`, which becomes null on a miss so
                // `mapNotNull` drops the canvas.
                val hit = hitBox.clip(from, to).orElse(null) ?: return@mapNotNull null
                // Squared distance orders hits the same as true distance and needs no square root.
                canvas to hit.distanceToSqr(from)
            }
            .minByOrNull { it.second }
            ?.first
    }

    /**
     * The canvases in the rectangle spanned by [anchor] and [end], taken from the live canvases facing the same
     * way around both. Returns just the anchor when the two are the same canvas, face different ways, or
     * enclose no rectangle.
     */
    fun between(anchor: CanvasEntity, end: CanvasEntity): List<CanvasEntity> {
        if (end === anchor || end.direction != anchor.direction) return listOf(anchor)
        val level = anchor.level()
        // Searches the union of both boxes grown by `MARGIN` on every side, keeping only live
        // canvases that face like the anchor.
        val found = level.getEntities(
            PaintingContent.CANVAS_ENTITY,
            anchor.boundingBox.minmax(end.boundingBox).inflate(MARGIN),
        ) { it.isAlive && it.direction == anchor.direction }
        val shape = CanvasGeometry.enclosed(anchor.wallRect(), end.wallRect(), found.map { it.wallRect() })
        // Each value in `shape` indexes `found`, which is the same list whose rectangles were
        // passed in, in the same order.
        return if (shape.isEmpty()) listOf(anchor) else shape.map { found[it] }
    }

    /** [a] is on the same wall as [b]: same plane and facing. */
    fun onSameWall(a: CanvasEntity, b: CanvasEntity): Boolean =
        a.direction == b.direction && a.wallRect().plane == b.wallRect().plane

    /** How far beyond the two ends' boxes [between] searches for canvases. */
    private const val MARGIN = 16.0
}
