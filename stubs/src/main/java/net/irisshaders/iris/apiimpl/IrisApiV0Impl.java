/* Stand-in for Iris's API implementation: answers from two switches a test or driver can set. */
package net.irisshaders.iris.apiimpl;

import net.irisshaders.iris.api.v0.IrisApi;

public final class IrisApiV0Impl implements IrisApi {
    public static final IrisApiV0Impl INSTANCE = new IrisApiV0Impl();

    /** Whether a shader pack is loaded and active. */
    public static volatile boolean shaderPackInUse;
    /** Whether the frame being drawn is the shadow pass. */
    public static volatile boolean renderingShadowPass;
    /** When set, both queries throw it (to stand for a broken Iris). */
    public static volatile RuntimeException failure;

    private IrisApiV0Impl() {}

    public static void setShaderPackInUse(boolean value) {
        shaderPackInUse = value;
    }

    public static void setRenderingShadowPass(boolean value) {
        renderingShadowPass = value;
    }

    public static void setFailure(RuntimeException value) {
        failure = value;
    }

    @Override
    public boolean isShaderPackInUse() {
        checkFailure();
        return shaderPackInUse;
    }

    @Override
    public boolean isRenderingShadowPass() {
        checkFailure();
        return renderingShadowPass;
    }

    private static void checkFailure() {
        RuntimeException error = failure;
        if (error != null) {
            throw error;
        }
    }
}
