/* Stand-in for Jade's IPluginConfig: per-provider on/off switches. */
package snownee.jade.api.config;

import net.minecraft.resources.Identifier;

public interface IPluginConfig {
    boolean get(Identifier key);
}
