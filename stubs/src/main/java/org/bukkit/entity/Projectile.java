// Stand-in for Paper 1.21.1 (org.bukkit.entity.Projectile): flies straight; on reaching a living entity
// (not its shooter) or a solid block it fires ProjectileHitEvent and is removed.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private ProjectileSource shooter;

    public Projectile(World world, EntityType type) { super(world, type); }

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }

    /**
     * Paper's arrows fall and slow; nothing does here.
     */
    @Override protected double gravity() { return 0; }
    @Override protected double drag() { return 1; }

    @Override
    public void tick() {
        super.tick();
        if (ticksLived > 200) remove();
    }

    @Override
    protected void blocked(Location next) {
        hit(null, next.getBlock());
    }

    @Override
    protected boolean stepped() {
        for (Entity e : getWorld().getNearbyEntities(location.clone().subtract(0, 0.9, 0), 0.6, 1.0, 0.6)) {
            if (e instanceof LivingEntity le && le != shooter && le.isValid()) {
                hit(le, null);
                return true;
            }
        }
        return false;
    }

    private void hit(Entity entity, org.bukkit.block.Block block) {
        // Removed whatever listeners do; in Paper a cancelled ProjectileHitEvent lets it fly on.
        Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(this, entity, block));
        remove();
    }
}
