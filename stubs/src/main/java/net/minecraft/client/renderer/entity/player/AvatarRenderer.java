/* Stand-in for Minecraft's AvatarRenderer: draws players with the player model (wide or slim), plus cape, elytra and head-item layers. */
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private static final Identifier WIDE_SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final Identifier SLIM_SKIN = Identifier.withDefaultNamespace("textures/entity/player/slim/alex.png");
    private final boolean slim;

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, slim), 64, 64).bakeRoot(), slim), 0.5f);
        this.slim = slim;
        addLayer(new CapeLayer(this));
        addLayer(new WingsLayer<>(this));
        addLayer(new CustomHeadLayer<>(this, CustomHeadLayer.Transforms.DEFAULT));
    }

    public boolean isSlim() {
        return slim;
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.id = player.getId();
        state.name = player.getGameProfile().name();
        state.modelType = slim ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        state.isCrouching = player.isCrouching();
        state.isSpectator = player.isSpectator();
        // Cape texture, cape motion and skin-part flags are not taken from the player as in
        // Minecraft, so they keep whatever values the state already holds.
        state.chestEquipment = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // Always the default wide or slim skin, unlike Minecraft, which returns the player's own
        // skin texture.
        return slim ? SLIM_SKIN : WIDE_SKIN;
    }
}
