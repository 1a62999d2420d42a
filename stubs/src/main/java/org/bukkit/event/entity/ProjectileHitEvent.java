// Stand-in for Paper 1.21.1 (org.bukkit.event.entity.ProjectileHitEvent).
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.CancellableEvent;

public class ProjectileHitEvent extends CancellableEvent {
    private final Projectile projectile;
    private final Entity hitEntity;
    private final Block hitBlock;

    public ProjectileHitEvent(Projectile projectile, Entity hitEntity, Block hitBlock) {
        this.projectile = projectile;
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
    }

    public Projectile getEntity() { return projectile; }
    public Entity getHitEntity() { return hitEntity; }
    public Block getHitBlock() { return hitBlock; }
}
