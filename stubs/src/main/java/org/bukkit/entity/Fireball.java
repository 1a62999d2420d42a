// Stand-in for Paper 1.21.1 (org.bukkit.entity.Fireball).
package org.bukkit.entity;

import org.bukkit.World;

public class Fireball extends Projectile {
    public Fireball(World world, EntityType type) { super(world, type); }
}
