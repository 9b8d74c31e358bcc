/* Stand-in for Minecraft's LevelExtractor: copies what the frame needs from the client level and camera into the
   LevelRenderState (camera matrices and position, sky colour, cloud colour, time). */
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class LevelExtractor {
    public static final int DEFAULT_CLOUD_COLOR = 0xFFFFFFFF;

    private ClientLevel level;
    private final LevelRenderState levelRenderState;
    /** Field of view (degrees) and aspect ratio used for the projection matrix. */
    public float fov = 70f;
    public float aspectRatio = 16f / 9f;
    public float depthFar = 512f;

    public LevelExtractor(LevelRenderState levelRenderState) {
        this.levelRenderState = levelRenderState;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel level() {
        return level;
    }

    public LevelRenderState levelRenderState() {
        return levelRenderState;
    }

    public void extract(DeltaTracker deltaTracker, Camera camera, float partialTick) {
        CameraRenderState cameraState = levelRenderState.cameraRenderState;
        Vec3 position = camera.position();
        cameraState.pos = position;
        var forward = camera.forwardVector();
        Vector3f look = new Vector3f(forward.x(), forward.y(), forward.z());
        if (look.lengthSquared() < 1.0e-6f) look.set(0f, 0f, -1f);
        Vector3f up = Math.abs(look.y) > 0.999f ? new Vector3f(0f, 0f, -1f) : new Vector3f(0f, 1f, 0f);
        cameraState.viewRotationMatrix = new Matrix4f().setLookAlong(look, up);
        cameraState.projectionMatrix = new Matrix4f().setPerspective((float) Math.toRadians(fov), aspectRatio, 0.05f, depthFar);
        cameraState.initialized = true;
        levelRenderState.partialTick = partialTick;
        // Clouds stay white here, while Minecraft's cloud colour changes with the time of day and
        // the weather.
        levelRenderState.cloudColor = DEFAULT_CLOUD_COLOR;
        if (level != null) {
            long gameTime = level.getGameTime();
            levelRenderState.gameTime = gameTime;
            // Day-night cycle: brightest at noon (time of day 6000), dark at midnight.
            float timeOfDay = ((gameTime % 24000L) + partialTick) / 24000f;
            float daylight = Math.max(0f, Math.min(1f, (float) Math.cos((timeOfDay - 0.25f) * Math.PI * 2) * 2f + 0.5f));
            // A fixed blue scaled by the cosine daylight curve, not the biome sky colour that
            // Minecraft uses.
            levelRenderState.skyRenderState.skyColor = new Vector3f(0.47f * daylight, 0.65f * daylight, 1.0f * daylight);
            levelRenderState.skyRenderState.sunAngle = timeOfDay * 360f;
        }
    }
}
