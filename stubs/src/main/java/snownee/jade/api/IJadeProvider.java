/* Stand-in for Jade's IJadeProvider: a provider with an id and a sort order. */
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public interface IJadeProvider {
    Identifier getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
