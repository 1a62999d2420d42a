// Stand-in for Paper 1.21.1 (org.bukkit.entity.LightningStrike): gone after a few ticks.
package org.bukkit.entity;

import org.bukkit.World;

public class LightningStrike extends Entity {
    public LightningStrike(World world, EntityType type) { super(world, type); }

    @Override
    public void tick() {
        super.tick();
        if (ticksLived >= 2) remove();
    }
}
