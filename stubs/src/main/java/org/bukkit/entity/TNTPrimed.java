// Stand-in for Paper 1.21.1 (org.bukkit.entity.TNTPrimed): explodes when its fuse runs out.
package org.bukkit.entity;

import org.bukkit.World;

public class TNTPrimed extends Entity {
    private int fuseTicks = 80;
    private Entity source;

    public TNTPrimed(World world, EntityType type) { super(world, type); }

    public void setSource(Entity source) { this.source = source; }

    @Override
    public void tick() {
        super.tick();
        if (--fuseTicks <= 0 && isValid()) {
            remove();
            getWorld().createExplosion(getLocation(), 4, false, true);
        }
    }
}
