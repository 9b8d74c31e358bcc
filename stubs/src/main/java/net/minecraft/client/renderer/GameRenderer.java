/* Stand-in for Minecraft's GameRenderer: owns the main render target, the main camera, lighting presets and the
   per-frame game render state, and renders frames through the LevelRenderer. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer implements AutoCloseable {
    public static final int DEFAULT_WIDTH = 854;
    public static final int DEFAULT_HEIGHT = 480;

    private final RenderTarget mainRenderTarget;
    private final Camera mainCamera;
    private final Lighting lighting = new Lighting();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final LevelRenderer levelRenderer;
    /** Frames rendered so far. */
    public int frames;

    public GameRenderer() {
        this(new Camera());
    }

    public GameRenderer(Minecraft minecraft) {
        this();
    }

    public GameRenderer(Camera camera) {
        this.mainRenderTarget = new MainTarget(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        this.mainCamera = camera;
        this.levelRenderer = new LevelRenderer(mainRenderTarget, gameRenderState.levelRenderState);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public Lighting lighting() {
        return lighting;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public LevelRenderer levelRenderer() {
        return levelRenderer;
    }

    /** Renders one frame of the current client level (nothing without a level). Unless the level renderer was
        given another world submitter, the level's entities are submitted through the entity render dispatcher. */
    public void render(DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        levelRenderer.setLevel(level);
        if (level != null) {
            if (levelRenderer.worldSubmitter == null) {
                levelRenderer.worldSubmitter = collector -> {
                    var current = Minecraft.getInstance().level;
                    if (current == null) return;
                    Minecraft.getInstance().getEntityRenderDispatcher().submitEntities(current.entitiesForRendering(),
                            gameRenderState.levelRenderState.cameraRenderState, collector,
                            gameRenderState.levelRenderState.partialTick);
                };
            }
            levelRenderer.levelExtractor().aspectRatio = (float) mainRenderTarget.width / mainRenderTarget.height;
            lighting.setupFor(Lighting.Entry.LEVEL);
            levelRenderer.renderLevel(deltaTracker, mainCamera);
            levelRenderer.endFrame();
        }
        frames++;
    }

    public void resize(int width, int height) {
        mainRenderTarget.resize(width, height);
    }

    @Override
    public void close() {
        levelRenderer.close();
        lighting.close();
        mainRenderTarget.destroyBuffers();
    }
}
