/* Stand-in for Jade's plugin config: every provider is on unless switched off. */
package snownee.jade.impl;

import net.minecraft.resources.Identifier;

import snownee.jade.api.config.IPluginConfig;

import java.util.HashSet;
import java.util.Set;

public final class PluginConfig implements IPluginConfig {
    public static final PluginConfig INSTANCE = new PluginConfig();

    private final Set<Identifier> disabled = new HashSet<>();

    @Override
    public synchronized boolean get(Identifier key) {
        return !disabled.contains(key);
    }

    public synchronized void set(Identifier key, boolean enabled) {
        if (enabled) {
            disabled.remove(key);
        } else {
            disabled.add(key);
        }
    }
}
