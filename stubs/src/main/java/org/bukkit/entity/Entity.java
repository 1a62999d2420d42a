// Stand-in for Paper 1.21.1 (org.bukkit.entity.Entity): position, velocity, persistent data and removal.
// Each tick the entity moves by its velocity (in small steps, stopping at solid blocks), with gravity and drag.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final World world;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected Location location;
    protected Vector velocity = new Vector();
    private boolean valid = true;
    private boolean glowing;
    protected int ticksLived;

    public Entity(World world, EntityType type) {
        this.world = world;
        this.type = type;
        this.location = new Location(world, 0, 64, 0);
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public World getWorld() { return world; }
    /**
     * Gives the enum constant, such as ZOMBIE, where Paper gives the entity's display name.
     */
    public String getName() { return type.name(); }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public boolean isValid() { return valid; }
    public void remove() { valid = false; }

    /**
     * Always returns true, where Paper's teleport can return false when it fails.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isOnGround() {
        return world.getBlockAt(location.clone().subtract(0, 0.01, 0)).isSolid();
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        list.remove(this);
        return list;
    }

    protected double gravity() { return 0.04; }
    protected double drag() { return 0.98; }

    /** Un tick (lato server). */
    public void tick() {
        ticksLived++;
        if (gravity() > 0 && !isOnGround()) velocity.setY(velocity.getY() - gravity());
        if (velocity.lengthSquared() < 1e-6) return;
        int steps = (int) Math.ceil(velocity.length() / 0.25);
        Vector step = velocity.clone().multiply(1.0 / steps);
        for (int i = 0; i < steps && valid; i++) {
            Location next = location.clone().add(step);
            if (world.getBlockAt(next).isSolid()) {
                blocked(next);
                return;
            }
            location = next;
            if (stepped()) return;
        }
        velocity.multiply(drag());
        if (velocity.lengthSquared() < 1e-4) velocity = new Vector();
    }

    /** Il passo successivo entra in un blocco solido. */
    protected void blocked(Location next) { velocity = new Vector(); }

    /** Dopo ogni passo: true per fermarsi. */
    protected boolean stepped() { return false; }
}
