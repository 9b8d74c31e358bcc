/* Stand-in for Jade's ITooltip: the lines of the overlay being built. */
package snownee.jade.api;

import net.minecraft.network.chat.Component;

import java.util.List;

public interface ITooltip {
    void add(Component component);

    List<Component> getLines();

    default int size() {
        return getLines().size();
    }

    default boolean isEmpty() {
        return getLines().isEmpty();
    }
}
