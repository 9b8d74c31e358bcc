/* Stand-in for Minecraft's Options: the client settings and key bindings the stand-in uses. */
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", 1);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", 2);
    public boolean hideGui;
    public int renderDistance = 12;
    public int fov = 70;
    public CloudStatus cloudStatus = CloudStatus.FANCY;
    public String languageCode = "en_us";

    public int getEffectiveRenderDistance() {
        // Vanilla caps this by a server's render distance; this stub never does.
        return renderDistance;
    }

    public CloudStatus getCloudsType() {
        return cloudStatus;
    }
}
