/* Stand-in for Minecraft's RenderPipelines: the registry of render pipelines and the shared snippets they start from. */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiPipeline;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    private static final Map<Identifier, RenderPipeline> PIPELINES_BY_LOCATION = new LinkedHashMap<>();

    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withUniform("Projection", UniformType.UNIFORM_BUFFER)
                    .withUniform("Globals", UniformType.UNIFORM_BUFFER)
                    .build())
            .buildSnippet();
    public static final RenderPipeline.Snippet POST_PROCESSING_SNIPPET = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withDepthTest(false)
            .withCull(false)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .buildSnippet();
    public static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withDepthTest(false)
            .withCull(false)
            .withColorTargetState(ColorTargetState.TRANSLUCENT)
            .buildSnippet();

    /**
     * Only these five pipelines are registered, unlike Minecraft's many. So get returns null for
     * any other vanilla location, such as the terrain pipelines, and getStaticPipelines lists just
     * these five.
     */
    public static final RenderPipeline SKY = register(RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation("pipeline/sky")
            .withVertexShader("core/sky")
            .withFragmentShader("core/sky")
            .withBindGroupLayout(BindGroupLayout.builder().withUniform("Fog", UniformType.UNIFORM_BUFFER).build())
            .withDepthTest(false)
            .build());
    public static final RenderPipeline CLOUDS = register(RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation("pipeline/clouds")
            .withVertexShader("core/rendertype_clouds")
            .withFragmentShader("core/rendertype_clouds")
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withUniform("Fog", UniformType.UNIFORM_BUFFER)
                    .withUniform("CloudInfo", UniformType.UNIFORM_BUFFER)
                    .build())
            .build());
    public static final RenderPipeline LIGHTMAP = register(RenderPipeline.builder(POST_PROCESSING_SNIPPET)
            .withLocation("pipeline/lightmap")
            .withVertexShader("core/screenquad")
            .withFragmentShader("core/lightmap")
            .withBindGroupLayout(BindGroupLayout.builder().withUniform("LightmapInfo", UniformType.UNIFORM_BUFFER).build())
            .build());
    /**
     * Minecraft also registers a textured GUI pipeline as a RenderPipeline. In this stub,
     * GUI_TEXTURED below is a GuiPipeline constant and is not in this registry.
     */
    public static final RenderPipeline GUI = register(RenderPipeline.builder(GUI_SNIPPET)
            .withLocation("pipeline/gui")
            .withVertexShader("core/gui")
            .withFragmentShader("core/gui")
            .build());
    /** The GUI's textured pipeline, as GuiGraphicsExtractor's blit and blitSprite take it. */
    public static final GuiPipeline GUI_TEXTURED = GuiPipeline.TEXTURED;
    public static final RenderPipeline ENTITY = register(RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation("pipeline/entity")
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withBindGroupLayout(BindGroupLayout.builder().withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER).build())
            .build());

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        synchronized (PIPELINES_BY_LOCATION) {
            if (PIPELINES_BY_LOCATION.putIfAbsent(pipeline.getLocation(), pipeline) != null) {
                throw new IllegalStateException("Duplicate pipeline location " + pipeline.getLocation());
            }
        }
        return pipeline;
    }

    public static RenderPipeline get(Identifier location) {
        synchronized (PIPELINES_BY_LOCATION) {
            return PIPELINES_BY_LOCATION.get(location);
        }
    }

    public static List<RenderPipeline> getStaticPipelines() {
        synchronized (PIPELINES_BY_LOCATION) {
            return Collections.unmodifiableList(new ArrayList<>(PIPELINES_BY_LOCATION.values()));
        }
    }
}
