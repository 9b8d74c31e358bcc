/* Stand-in for Minecraft's GuiRenderState: what a GUI frame queued besides pixels (picture-in-picture states). */
package net.minecraft.client.gui.render.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }

    public List<PictureInPictureRenderState> picturesInPicture() {
        return picturesInPicture;
    }

    public void reset() {
        picturesInPicture.clear();
    }
}
