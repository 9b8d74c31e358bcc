/* Stand-in for Minecraft's CommandBuildContext: what command arguments may look up while the tree is built. */
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

public interface CommandBuildContext {
    RegistryAccess registryAccess();

    static CommandBuildContext simple(RegistryAccess access) {
        return () -> access;
    }
}
