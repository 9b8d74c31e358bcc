/* Stand-in for Minecraft's GameRenderState: the per-frame state the game renderer draws from. */
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
}
