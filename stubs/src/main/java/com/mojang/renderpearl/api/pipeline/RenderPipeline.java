/* Stand-in for RenderPearl's RenderPipeline: location, shaders, bind group layouts and colour target of a draw. */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final ColorTargetState colorTargetState;
    private final VertexFormat vertexFormat;
    private final boolean depthTest;
    private final boolean cull;

    private RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader,
            List<BindGroupLayout> bindGroupLayouts, ColorTargetState colorTargetState, VertexFormat vertexFormat,
            boolean depthTest, boolean cull) {
        this.location = location;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.bindGroupLayouts = Collections.unmodifiableList(bindGroupLayouts);
        this.colorTargetState = colorTargetState;
        this.vertexFormat = vertexFormat;
        this.depthTest = depthTest;
        this.cull = cull;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.apply(snippet);
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public boolean isDepthTest() {
        return depthTest;
    }

    public boolean isCull() {
        return cull;
    }

    /** The uniform names of every bind group layout, in order. */
    public List<String> getUniformNames() {
        List<String> names = new ArrayList<>();
        for (BindGroupLayout layout : bindGroupLayouts) {
            for (BindGroupLayout.Entry entry : layout.entries()) names.add(entry.name());
        }
        return names;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** A partial pipeline description that builders start from. */
    public record Snippet(Identifier location, Identifier vertexShader, Identifier fragmentShader,
            List<BindGroupLayout> bindGroupLayouts, ColorTargetState colorTargetState, VertexFormat vertexFormat,
            Boolean depthTest, Boolean cull) {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private ColorTargetState colorTargetState;
        private VertexFormat vertexFormat;
        private Boolean depthTest;
        private Boolean cull;

        private void apply(Snippet snippet) {
            if (snippet.location() != null) location = snippet.location();
            if (snippet.vertexShader() != null) vertexShader = snippet.vertexShader();
            if (snippet.fragmentShader() != null) fragmentShader = snippet.fragmentShader();
            if (snippet.bindGroupLayouts() != null) bindGroupLayouts.addAll(snippet.bindGroupLayouts());
            if (snippet.colorTargetState() != null) colorTargetState = snippet.colorTargetState();
            if (snippet.vertexFormat() != null) vertexFormat = snippet.vertexFormat();
            if (snippet.depthTest() != null) depthTest = snippet.depthTest();
            if (snippet.cull() != null) cull = snippet.cull();
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withLocation(String location) {
            return withLocation(Identifier.parse(location));
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withVertexShader(String shader) {
            return withVertexShader(Identifier.parse(shader));
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return withFragmentShader(Identifier.parse(shader));
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }

        public Builder withDepthTest(boolean depthTest) {
            this.depthTest = depthTest;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(location, vertexShader, fragmentShader, new ArrayList<>(bindGroupLayouts),
                    colorTargetState, vertexFormat, depthTest, cull);
        }

        public RenderPipeline build() {
            if (location == null) throw new IllegalStateException("Missing location");
            if (vertexShader == null) throw new IllegalStateException("Missing vertex shader for " + location);
            if (fragmentShader == null) throw new IllegalStateException("Missing fragment shader for " + location);
            return new RenderPipeline(location, vertexShader, fragmentShader, new ArrayList<>(bindGroupLayouts),
                    colorTargetState == null ? ColorTargetState.DEFAULT : colorTargetState, vertexFormat,
                    depthTest == null || depthTest, cull == null || cull);
        }
    }
}
