// Stand-in for Paper 1.21.1 (org.bukkit.entity.TextDisplay).
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.World;

public class TextDisplay extends Display {
    private Component text = Component.empty();

    public TextDisplay(World world, EntityType type) { super(world, type); }

    public Component text() { return text; }
    public void text(Component text) { this.text = text == null ? Component.empty() : text; }
}
