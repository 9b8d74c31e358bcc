/* Stand-in for Minecraft's PlayerModelType: the skin's arm model. */
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM,
    WIDE
}
