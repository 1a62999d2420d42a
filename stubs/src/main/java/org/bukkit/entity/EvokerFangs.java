// Stand-in for Paper 1.21.1 (org.bukkit.entity.EvokerFangs): bites the living entities on it after 20 ticks
// (6 damage, never its owner), then vanishes.
package org.bukkit.entity;

import org.bukkit.World;

public class EvokerFangs extends Entity {
    private LivingEntity owner;

    public EvokerFangs(World world, EntityType type) { super(world, type); }

    public LivingEntity getOwner() { return owner; }
    public void setOwner(LivingEntity owner) { this.owner = owner; }

    @Override
    public void tick() {
        super.tick();
        if (ticksLived == 20) {
            for (Entity e : getNearbyEntities(0.8, 1.5, 0.8)) {
                if (e instanceof LivingEntity le && le != owner) le.damage(6, owner);
            }
        }
        if (ticksLived >= 22) remove();
    }
}
