/* Stand-in for RenderPearl's compiled pipeline: what a render pass binds; here it just names its RenderPipeline. */
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline info) {
    public boolean isValid() {
        return true;
    }
}
