/* Stand-in for Minecraft's AvatarRenderState: a player's frame state (entity id, cape motion, skin layers). */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerModelType;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public String name = "";
    public PlayerModelType modelType = PlayerModelType.WIDE;
    public boolean showCape = true;
    public float capeFlap;
    public float capeLean;
    public float capeLean2;
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
    public boolean isSpectator;
    /** The cape texture, or null when the player has no cape. */
    public net.minecraft.resources.Identifier capeTexture;
}
