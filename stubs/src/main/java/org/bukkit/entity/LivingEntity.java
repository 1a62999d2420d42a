// Stand-in for Paper 1.21.1 (org.bukkit.entity.LivingEntity): health, damage, death, potion effects, projectiles.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {
    private double health = 20;
    private Entity killer;
    private final List<PotionEffect> effects = new ArrayList<>();

    public LivingEntity(World world, EntityType type) { super(world, type); }

    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public double getEyeHeight() { return 1.62; }
    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    public void damage(double amount) { damage(amount, null); }

    /**
     * Fires no damage event and ignores armour and no-damage ticks, unlike Paper, where damage
     * passes through EntityDamageEvent first.
     */
    public void damage(double amount, Entity source) {
        if (!isValid() || health <= 0) return;
        killer = source;
        health = Math.max(0, health - amount);
        if (health <= 0) die();
    }

    /** Chi ha inflitto l'ultimo danno (lato server). */
    public Entity getLastDamager() { return killer; }

    /**
     * Dying fires no EntityDeathEvent and drops nothing, unlike Paper.
     */
    protected void die() { remove(); }

    public boolean addPotionEffect(PotionEffect effect) {
        removePotionEffect(effect.getType());
        effects.add(effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.removeIf(e -> e.getType() == type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        T p = getWorld().spawn(getEyeLocation().add(getLocation().getDirection()), projectile);
        p.setShooter(this);
        p.setVelocity(velocity);
        return p;
    }

    @Override protected double gravity() { return 0.08; }
    @Override protected double drag() { return 0.8; }

    @Override
    public void tick() {
        super.tick();
        effects.replaceAll(e -> new PotionEffect(e.getType(), e.getDuration() - 1, e.getAmplifier()));
        effects.removeIf(e -> e.getDuration() <= 0);
    }
}
