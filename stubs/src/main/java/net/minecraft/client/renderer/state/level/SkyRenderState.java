/* Stand-in for Minecraft's SkyRenderState: what the sky renderer draws this frame. */
package net.minecraft.client.renderer.state.level;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class SkyRenderState {
    public Vector3fc skyColor = new Vector3f();
    public float sunAngle;
    public float moonBrightness = 1.0f;
    public float starBrightness;
    public boolean shouldRenderDarkDisc;
}
