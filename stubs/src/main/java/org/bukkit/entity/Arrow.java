// Stand-in for Paper 1.21.1 (org.bukkit.entity.Arrow).
package org.bukkit.entity;

import org.bukkit.World;

public class Arrow extends Projectile {
    public Arrow(World world, EntityType type) { super(world, type); }
}
