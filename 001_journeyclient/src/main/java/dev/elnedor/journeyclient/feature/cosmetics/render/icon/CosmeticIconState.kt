/*
 * Carries one queued icon from CosmeticIcons.render to CosmeticIconRenderer. It holds the slot's
 * top-left corner, the GUI pose copied when the icon was queued, and the scissor that was active
 * then.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render.icon

import net.minecraft.client.gui.navigation.ScreenRectangle
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState
import org.joml.Matrix3x2fc

// Where to draw one cosmetic icon this frame: its 16x16 area and the matrix that
// places it on screen.
internal class CosmeticIconState(
    val icon: CosmeticIcons.Icon,
    private val x: Int,
    private val y: Int,
    private val matrix: Matrix3x2fc,
    private val scissor: ScreenRectangle?
) : PictureInPictureRenderState {
    override fun x0(): Int = x
    override fun y0(): Int = y
    /**
     * The area is always 16 by 16 from the given corner, so x = 8 gives a span from 8 to 24.
     */
    override fun x1(): Int = x + 16
    override fun y1(): Int = y + 16
    override fun scale(): Float = 16f
    override fun pose(): Matrix3x2fc = matrix
    override fun scissorArea(): ScreenRectangle? = scissor
    /**
     * The library helper works out the bounds from the four corners, the stored pose and the
     * scissor, if there is one.
     */
    override fun bounds(): ScreenRectangle? =
        PictureInPictureRenderState.getBounds(x0(), y0(), x1(), y1(), matrix, scissor)
}
