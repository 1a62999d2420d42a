// Stand-in for Paper 1.21.1 (org.bukkit.World): one flat world (STONE below y=64 unless set, AIR above),
// its entities moved by their velocity each tick, and the effects (particles, sounds, lightning, explosions) counted.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Integer> effects = new TreeMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location loc) { return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()); }

    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(x + " " + y + " " + z, y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) { blocks.put(x + " " + y + " " + z, type); }

    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return new ArrayList<>(entities);
    }

    /**
     * Compares only entity positions, whereas Paper tests each entity's bounding box against the
     * box around loc.
     */
    public Collection<Entity> getNearbyEntities(Location loc, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - loc.getX()) <= x && Math.abs(l.getY() - loc.getY()) <= y && Math.abs(l.getZ() - loc.getZ()) <= z) list.add(e);
        }
        return list;
    }

    public void addEntity(Entity e) { entities.add(e); }

    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == clazz) return clazz.cast(spawnEntity(location, type));
        }
        throw new IllegalArgumentException("Entità non supportata: " + clazz.getSimpleName());
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        try {
            Entity e = type.getEntityClass().getConstructor(World.class, EntityType.class).newInstance(this, type);
            e.teleport(loc);
            entities.add(e);
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        FallingBlock block = spawn(location, FallingBlock.class);
        block.setBlockData(data);
        return block;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item drop = spawn(location, Item.class);
        drop.setItemStack(item.clone());
        return drop;
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        spawnParticle(particle, location, count, 0, 0, 0, 0, null);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        spawnParticle(particle, location, count, 0, 0, 0, 0, data);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        if (particle.getDataType() != Void.class && !particle.getDataType().isInstance(data)) {
            throw new IllegalArgumentException("data should be " + particle.getDataType() + " got " + (data == null ? null : data.getClass()));
        }
        String key = "particle " + particle;
        if (data instanceof Particle.DustTransition t) key += " " + t.getColor() + ">" + t.getToColor() + " " + t.getSize();
        else if (data instanceof Particle.DustOptions d) key += " " + d.getColor() + " " + d.getSize();
        else if (data instanceof Color c) key += " " + c;
        record(key, Math.max(1, count));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) { record("sound " + sound, 1); }
    public void playSound(Location location, String sound, float volume, float pitch) { record("sound " + sound, 1); }

    public LightningStrike strikeLightning(Location loc) {
        record("lightning", 1);
        return spawn(loc, LightningStrike.class);
    }

    /**
     * Only counts the call, ignores setFire and breakBlocks, and returns true; Paper's explosion
     * damages entities and can set fires and break blocks.
     */
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) {
        record("explosion", 1);
        return true;
    }

    private void record(String key, int count) { effects.merge(key, count, Integer::sum); }

    /** Effetti dall'ultima chiamata, contati per tipo (lato server). */
    public Map<String, Integer> takeEffects() {
        Map<String, Integer> copy = new TreeMap<>(effects);
        effects.clear();
        return copy;
    }

    /** Un tick del mondo: ogni entità fa il suo passo (lato server). */
    public void tick() {
        for (Entity e : getEntities()) e.tick();
    }
}
