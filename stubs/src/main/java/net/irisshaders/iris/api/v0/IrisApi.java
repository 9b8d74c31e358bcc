/* Stand-in for Iris's public API v0: shader-pack and shadow-pass queries. */
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.apiimpl.IrisApiV0Impl;

public interface IrisApi {
    static IrisApi getInstance() {
        return IrisApiV0Impl.INSTANCE;
    }

    boolean isShaderPackInUse();

    boolean isRenderingShadowPass();
}
