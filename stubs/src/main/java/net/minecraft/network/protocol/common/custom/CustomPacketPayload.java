/* Stand-in for Minecraft's CustomPacketPayload: a mod payload named by its Type id. */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /**
     * The encoder here is called as (buffer, payload), while Minecraft's codec takes a member
     * encoder called as payload.write(buffer).
     */
    static <B extends FriendlyByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamEncoder<B, T> encoder,
                                                                                               StreamDecoder<B, T> decoder) {
        return StreamCodec.of(encoder::encode, decoder::decode);
    }

    static <T extends CustomPacketPayload> Type<T> createType(String id) {
        return new Type<>(Identifier.withDefaultNamespace(id));
    }

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    record TypeAndCodec<B extends FriendlyByteBuf, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
