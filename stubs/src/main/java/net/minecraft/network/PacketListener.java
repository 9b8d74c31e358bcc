/* Stand-in for Minecraft's PacketListener: the receiving side of a connection that packets are handed to. */
package net.minecraft.network;

public interface PacketListener {
    default boolean isAcceptingMessages() {
        return true;
    }
}
