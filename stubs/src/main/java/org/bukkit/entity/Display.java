// Stand-in for Paper 1.21.1 (org.bukkit.entity.Display).
package org.bukkit.entity;

import org.bukkit.World;

public class Display extends Entity {
    private Billboard billboard = Billboard.FIXED;

    public Display(World world, EntityType type) { super(world, type); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }

    @Override protected double gravity() { return 0; }

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
}
