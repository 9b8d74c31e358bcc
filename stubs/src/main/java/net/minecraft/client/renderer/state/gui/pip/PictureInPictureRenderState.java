/* Stand-in for Minecraft's PictureInPictureRenderState: a GUI element drawn by a picture-in-picture renderer into
   its own texture, then placed at (x0, y0)-(x1, y1) through the pose. */
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    Matrix3x2fc pose();

    ScreenRectangle scissorArea();

    ScreenRectangle bounds();

    /** The screen rectangle the transformed area covers, cut to the scissor area; null when nothing is left. */
    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, Matrix3x2fc pose, ScreenRectangle scissorArea) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        Vector2f corner = new Vector2f();
        int[][] corners = {{x0, y0}, {x1, y0}, {x0, y1}, {x1, y1}};
        for (int[] point : corners) {
            pose.transformPosition(point[0], point[1], corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
        }
        int left = (int) Math.floor(minX);
        int top = (int) Math.floor(minY);
        int right = (int) Math.ceil(maxX);
        int bottom = (int) Math.ceil(maxY);
        if (scissorArea != null) {
            left = Math.max(left, scissorArea.left());
            top = Math.max(top, scissorArea.top());
            right = Math.min(right, scissorArea.right());
            bottom = Math.min(bottom, scissorArea.bottom());
        }
        if (right <= left || bottom <= top) return null;
        return new ScreenRectangle(left, top, right - left, bottom - top);
    }
}
