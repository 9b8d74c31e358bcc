/* Stand-in for Minecraft's ScreenRectangle: an axis-aligned rectangle in GUI pixels. */
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/**
 * Stores left and top as plain ints, whereas Minecraft's record holds a ScreenPosition and width
 * and height; left(), top(), right(), bottom(), containsPoint, overlaps and intersection give the
 * same results.
 */
public record ScreenRectangle(int left, int top, int width, int height) {
    private static final ScreenRectangle EMPTY = new ScreenRectangle(0, 0, 0, 0);

    public static ScreenRectangle empty() {
        return EMPTY;
    }

    public int right() {
        return left + width;
    }

    public int bottom() {
        return top + height;
    }

    public boolean containsPoint(int x, int y) {
        return x >= left && x < right() && y >= top && y < bottom();
    }

    public boolean overlaps(ScreenRectangle other) {
        return left < other.right() && right() > other.left && top < other.bottom() && bottom() > other.top;
    }

    /** The overlap of both rectangles, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left);
        int t = Math.max(top, other.top);
        int r = Math.min(right(), other.right());
        int b = Math.min(bottom(), other.bottom());
        return l < r && t < b ? new ScreenRectangle(l, t, r - l, b - t) : null;
    }

    /** The bounds of this rectangle's corners after the matrix transforms them. */
    public ScreenRectangle transformMaxBounds(Matrix3x2fc matrix) {
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        int[][] corners = {{left, top}, {right(), top}, {left, bottom()}, {right(), bottom()}};
        for (int[] c : corners) {
            Vector2f p = matrix.transformPosition(c[0], c[1], new Vector2f());
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int l = (int) Math.floor(minX);
        int t = (int) Math.floor(minY);
        return new ScreenRectangle(l, t, (int) Math.ceil(maxX) - l, (int) Math.ceil(maxY) - t);
    }
}
