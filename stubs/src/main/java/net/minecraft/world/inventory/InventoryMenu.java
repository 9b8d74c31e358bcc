/* Stand-in for Minecraft's InventoryMenu: the player's own inventory screen handler, which resyncs slots to the client. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu {
    private final Inventory inventory;
    private final boolean active;
    private final Player owner;
    private int stateId;
    private int resyncCount;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        this.inventory = inventory;
        this.active = active;
        this.owner = owner;
    }

    public Inventory inventory() {
        return inventory;
    }

    public int getStateId() {
        return stateId;
    }

    /** How often the whole inventory was sent to the client. */
    public int resyncCount() {
        return resyncCount;
    }

    /**
     * Sends every slot to the owner's client again. The integrated client shares the server's stacks, so the
     * send is a new state id.
     */
    public void sendAllDataToRemote() {
        if (active) {
            stateId++;
            resyncCount++;
        }
    }
}
