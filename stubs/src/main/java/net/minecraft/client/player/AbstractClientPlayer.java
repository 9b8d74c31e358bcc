/* Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it (local or remote), with its skin model type. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;

public abstract class AbstractClientPlayer extends Player {
    private PlayerModelType modelType = PlayerModelType.WIDE;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public ClientLevel clientLevel() {
        return (ClientLevel) level();
    }

    /** Which player model (wide or slim arms) the skin uses. */
    public PlayerModelType getModelType() {
        return modelType;
    }

    public void setModelType(PlayerModelType modelType) {
        this.modelType = modelType;
    }
}
