/* Stand-in for Minecraft's LevelRenderState: everything about the level extracted for drawing this frame. */
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final SkyRenderState skyRenderState = new SkyRenderState();
    public int cloudColor = 0xFFFFFFFF;
    public float cloudHeight = 192.33f;
    public long gameTime;
    public float partialTick;
}
