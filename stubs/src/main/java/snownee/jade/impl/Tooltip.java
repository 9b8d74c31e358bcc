/* Stand-in for Jade's tooltip: a list of lines. */
package snownee.jade.impl;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ITooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Tooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();

    @Override
    public void add(Component component) {
        lines.add(component);
    }

    @Override
    public List<Component> getLines() {
        return Collections.unmodifiableList(lines);
    }
}
