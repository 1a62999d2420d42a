// Stand-in for Paper 1.21.1 (org.bukkit.entity.Snowball).
package org.bukkit.entity;

import org.bukkit.World;

public class Snowball extends Projectile {
    public Snowball(World world, EntityType type) { super(world, type); }
}
