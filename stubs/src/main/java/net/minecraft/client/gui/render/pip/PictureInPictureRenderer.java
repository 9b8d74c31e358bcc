/*
 * Stand-in for Minecraft's PictureInPictureRenderer: draws a queued GUI state (for example a 3D
 * model) into its own scratch texture, which the GUI then shows in the state's rectangle.
 */
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    private int textureWidth;
    private int textureHeight;
    private int rendered;

    protected PictureInPictureRenderer() {
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract String getTextureLabel();

    protected abstract void renderToTexture(T state, PoseStack pose, SubmitNodeCollector collector);

    /** How far down the texture the origin sits before renderToTexture. */
    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    /**
     * Renders one state: sizes the scratch texture to the state's rectangle times the GUI scale,
     * places the origin at (width / 2, translateY), scales by the state's scale and hands the pose
     * to renderToTexture.
     */
    public void prepare(T state, SubmitNodeCollector collector, int guiScale) {
        textureWidth = (state.x1() - state.x0()) * guiScale;
        textureHeight = (state.y1() - state.y0()) * guiScale;
        PoseStack pose = new PoseStack();
        pose.translate(textureWidth / 2.0f, getTranslateY(textureHeight, guiScale), 0.0f);
        float scale = guiScale * state.scale();
        pose.scale(scale, scale, -scale);
        renderToTexture(state, pose, collector);
        rendered++;
    }

    public String textureLabel() {
        return getTextureLabel();
    }

    public int textureWidth() {
        return textureWidth;
    }

    public int textureHeight() {
        return textureHeight;
    }

    /** How many states this renderer has drawn. */
    public int renderedCount() {
        return rendered;
    }

    @Override
    public void close() {
    }
}
