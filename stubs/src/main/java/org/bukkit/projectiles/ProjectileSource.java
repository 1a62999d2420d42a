// Stand-in for Paper 1.21.1 (org.bukkit.projectiles.ProjectileSource).
package org.bukkit.projectiles;

import org.bukkit.entity.Projectile;
import org.bukkit.util.Vector;

/**
 * Paper also has velocity-free overloads.
 */
public interface ProjectileSource {
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);
}
