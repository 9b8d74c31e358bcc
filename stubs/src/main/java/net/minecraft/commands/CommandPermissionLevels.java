/* Stand-in for Minecraft's command permission levels: 0 all, 1 moderators, 2 game masters, 3 admins, 4 owners. */
package net.minecraft.commands;

public final class CommandPermissionLevels {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private CommandPermissionLevels() {
    }
}
