/*
 * Keeps the weapon definitions in memory, keyed by id, and mirrors them to guns.yml in the plugin
 * data folder. loadGuns rebuilds the map from that file, and each mutating call (addGun,
 * addGravityGun, updateGun, removeGun) changes the map and then rewrites the whole file through
 * saveGuns. saveGuns also asks the pack manager to regenerate its weapon JSONs and model
 * templates. createGun and applyGunData turn a definition into an ItemStack by writing the gun id,
 * starting ammo and durability into the item's persistent data, and updateItemLore rebuilds the
 * generated lore from that data. findGun maps an item back to its definition. GunData is built
 * positionally in several places, so the argument order in loadGuns, addGun, addGravityGun and
 * updateField must stay aligned with its constructor and with the YAML keys written by saveGuns.
 */
package me.garneno.armi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class GunManager {

    /**
     * Definitions by id, the same string used as the YAML key under "guns" and stored in each
     * item's GUN_ID_KEY tag. It is the only in-memory copy, so a lookup sees changes made through
     * this class at once.
     */
    private final Map<String, GunData> guns = new HashMap<>();
    /**
     * Fixed when the object is built. Every load, save and clone reads or writes this one path.
     */
    private final File configFile;

    /**
     * Loads the file straight away, so the map is already filled when the constructor returns.
     */
    public GunManager(WeaponMaker plugin) {
        this.configFile = new File(plugin.getDataFolder(), "guns.yml");
        loadGuns();
    }

    /**
     * Clears before reading, so a reload also drops guns that were deleted from the file. Calling
     * it discards any change to the map that saveGuns has not written out.
     */
    public void loadGuns() {
        guns.clear();
        // If the file is missing, the bundled default is copied out first. The false flag means an
        // existing file is never overwritten.
        if (!configFile.exists())
            WeaponMaker.getInstance().saveResource("guns.yml", false);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        ConfigurationSection section = config.getConfigurationSection("guns");
        // A file with no "guns" section leaves the map empty rather than failing.
        if (section == null)
            return;

        for (String key : section.getKeys(false)) {
            String matStr = section.getString(key + ".material", "IRON_HOE");
            Material mat = Material.matchMaterial(matStr);
            // An unknown or misspelled material name falls back to IRON_HOE, so a typo in the file
            // still yields a usable item.
            if (mat == null)
                mat = Material.IRON_HOE;

            // Every value has a default, so a gun entry with only some keys still loads. The three
            // getItemStack reads return null when their key is absent, and later code treats null
            // as "no stack set". Argument positions must match GunData's constructor exactly.
            guns.put(key, new GunData(
                    key,
                    mat,
                    section.getString(key + ".name", key),
                    section.getInt(key + ".custom_model_data", 0),
                    section.getDouble(key + ".damage", 5.0),
                    section.getInt(key + ".fire_rate", 10),
                    section.getString(key + ".sound", "entity.zombie.attack_iron_door"),
                    section.getString(key + ".type", "PISTOL"),
                    section.getInt(key + ".bullets_per_shot", 1),
                    section.getDouble(key + ".spread", 0.0),
                    section.getString(key + ".spread_type", "RANDOM"),
                    section.getString(key + ".particle", "FIREWORK"),
                    section.getBoolean(key + ".enchanted", false),
                    section.getBoolean(key + ".halo", false),
                    section.getDouble(key + ".halo_size", 0.5),
                    section.getDouble(key + ".halo_y", 2.3),
                    section.getString(key + ".projectile", "HITSCAN"),
                    section.getString(key + ".halo_color", "RED"),
                    section.getString(key + ".projectile_block", "SAND"),
                    section.getString(key + ".projectile_mob", "ZOMBIE"),
                    section.getString(key + ".projectile_item", "DIAMOND"),
                    section.getDouble(key + ".projectile_speed", 1.5),
                    section.getString(key + ".holding_animation", "NONE"),
                    section.getString(key + ".lightning_pattern", "NONE"),
                    section.getString(key + ".lightning_origin", "PLAYER"),
                    section.getDouble(key + ".lightning_min_dist", 3.0),
                    section.getDouble(key + ".lightning_max_dist", 7.0),
                    section.getInt(key + ".lightning_count", 0),
                    section.getBoolean(key + ".destructive", false),
                    section.getBoolean(key + ".break_mode", false),
                    section.getBoolean(key + ".use_ammo", false),
                    section.getInt(key + ".max_ammo", 30),
                    section.getString(key + ".reload_item", "IRON_INGOT"),
                    section.getItemStack(key + ".reload_item_stack"),
                    section.getBoolean(key + ".use_durability", false),
                    section.getInt(key + ".max_durability", 100),
                    section.getInt(key + ".durability_per_shot", 1),
                    section.getString(key + ".death_message", "<victim> è stato eliminato da <killer>"),
                    section.getString(key + ".repair_item", "IRON_INGOT"),
                    section.getInt(key + ".repair_amount", 25),
                    section.getString(key + ".upgrade_cost_item", "EMERALD"),
                    section.getInt(key + ".upgrade_cost_amount", 5),
                    section.getString(key + ".upgrade_result_id", "NONE"),
                    section.getString(key + ".upgrade_from", "NONE"),
                    section.getItemStack(key + ".base_item_stack"),
                    section.getItemStack(key + ".upgrade_cost_item_stack"),
                    section.getString(key + ".halo_shape", "CIRCLE"),
                    section.getBoolean(key + ".halo_animated", false),
                    section.getInt(key + ".halo_speed", 5),
                    section.getString(key + ".bullet_potion_effect", "NONE"),
                    section.getInt(key + ".bullet_potion_duration", 0),
                    section.getInt(key + ".bullet_potion_amplifier", 0),
                    section.getDouble(key + ".halo_thickness", 1.2),
                    section.getInt(key + ".halo_rgb_speed", -1),
                    section.getInt(key + ".halo_particle_count", 10),
                    section.getString(key + ".halo_particle_type", "DUST"),
                    section.getBoolean(key + ".show_in_editor", true),
                    section.getBoolean(key + ".show_default_description", true),
                    section.getInt(key + ".bullet_speed", 0),
                    section.getInt(key + ".bullet_range", 300),
                    section.getString(key + ".super_hammer", "none"),
                    section.getDouble(key + ".destructive_jump_y", 1.2),
                    section.getDouble(key + ".super_hammer_jump_y", 1.2),
                    section.getInt(key + ".super_hammer_circles", 3),
                    section.getInt(key + ".super_hammer_delay", 4),
                    section.getBoolean(key + ".the_mace", false),
                    section.getInt(key + ".the_mace_distance", 10),
                    section.getInt(key + ".the_mace_cooldown", 5),
                    section.getBoolean(key + ".evocator_totem", false),
                    section.getInt(key + ".evocator_totem_radius", 7),
                    section.getInt(key + ".evocator_totem_cooldown", 5)
            ));
        }
    }

    /**
     * Creates a gun with default values under the given id. put replaces any gun that already uses
     * this id, and the file is rewritten at once.
     */
    public void addGun(String id) {
        // Uses the same order and mostly the same defaults as loadGuns, except custom model data
        // 3001 and type MILITARY. With those set, a freshly added gun gets a model id and reports
        // that type.
        GunData g = new GunData(
                id, Material.IRON_HOE, "<gradient:green:aqua>Weapon Maker</gradient>", 3001,
                5.0, 10, "entity.zombie.attack_iron_door", "MILITARY", 1, 0.0, "RANDOM", "FIREWORK",
                false, false, 0.5, 2.3, "HITSCAN", "RED", "SAND", "ZOMBIE", "DIAMOND", 1.5, "NONE", "NONE",
                "PLAYER", 3.0, 7.0, 0, false, false, false, 30, "IRON_INGOT", null, false, 100, 1,
                "<victim> è stato eliminato da <killer>", "IRON_INGOT", 25, "EMERALD", 5, "NONE", "NONE",
                null, null, "CIRCLE", false, 5, "NONE", 0, 0, 1.2, -1, 10, "DUST", true, true, 0, 300, "none",
                1.2, 1.2, 3, 4, false, 10, 5, false, 7, 5
        );
        guns.put(id, g);
        saveGuns();
    }

    /**
     * Replaces the whole definition for id, adding it if absent. Callers usually pass a copy made
     * with updateField.
     */
    public void updateGun(String id, GunData data) {
        guns.put(id, data);
        saveGuns();
    }
    
    /**
     * Installs the built-in gravity gun definition only once. If the id already exists it returns
     * without saving, so edits made to it are kept.
     */
    public void addGravityGun() {
        String id = "gravitygun";
        if (guns.containsKey(id)) return;
        // Differs from the plain defaults mainly in material, model data 3002, zero damage, the
        // GRAVITY type, an enabled glint and halo, and a holding animation. The remaining values
        // match addGun.
        GunData g = new GunData(
                id, Material.CROSSBOW, "<gradient:gold:yellow>Gravity Gun</gradient>", 3002,
                0.0, 5, "block.beehive.enter", "GRAVITY", 1, 0.0, "RANDOM", "CLOUD",
                true, true, 0.3, 2.3, "HITSCAN", "YELLOW", "AIR", "AIR", "AIR", 2.0, "VIBRATION", "NONE",
                "PLAYER", 3.0, 7.0, 0, false, false, false, 30, "IRON_INGOT", null, false, 100, 1,
                "<victim> è stato eliminato dalla Gravity Gun di <killer>", "IRON_INGOT", 25, "EMERALD", 5, "NONE", "NONE",
                null, null, "CIRCLE", false, 5, "NONE", 0, 0, 1.2, -1, 10, "DUST", true, true, 0, 300, "none",
                1.2, 1.2, 3, 4, false, 10, 5, false, 7, 5
        );
        guns.put(id, g);
        saveGuns();
    }

    /**
     * Removing an id that is not present still rewrites the file.
     */
    public void removeGun(String id) {
        guns.remove(id);
        saveGuns();
    }

    /**
     * Builds a new configuration from the map instead of editing the loaded one. The file then
     * holds exactly the guns in the map, and any key not listed below is dropped from every entry.
     */
    public void saveGuns() {
        YamlConfiguration config = new YamlConfiguration();
        for (Map.Entry<String, GunData> entry : guns.entrySet()) {
            String k = "guns." + entry.getKey();
            GunData g = entry.getValue();
            config.set(k + ".material", g.material().name());
            config.set(k + ".name", g.name());
            config.set(k + ".custom_model_data", g.customModelData());
            config.set(k + ".damage", g.damage());
            config.set(k + ".fire_rate", g.fireRate());
            config.set(k + ".sound", g.sound());
            config.set(k + ".type", g.type());
            config.set(k + ".bullets_per_shot", g.bulletsPerShot());
            config.set(k + ".spread", g.spread());
            config.set(k + ".spread_type", g.spreadType());
            config.set(k + ".particle", g.particle());
            config.set(k + ".enchanted", g.enchanted());
            config.set(k + ".halo", g.hasHalo());
            config.set(k + ".halo_size", g.haloSize());
            config.set(k + ".halo_y", g.haloY());
            config.set(k + ".projectile", g.projectile());
            config.set(k + ".halo_color", g.haloColor());
            config.set(k + ".projectile_block", g.projectileBlock());
            config.set(k + ".projectile_mob", g.projectileMob());
            config.set(k + ".projectile_item", g.projectileItem());
            config.set(k + ".projectile_speed", g.projectileSpeed());
            config.set(k + ".holding_animation", g.holdingAnimation());
            config.set(k + ".lightning_pattern", g.lightningPattern());
            config.set(k + ".lightning_origin", g.lightningOrigin());
            config.set(k + ".lightning_min_dist", g.lightningMinDist());
            config.set(k + ".lightning_max_dist", g.lightningMaxDist());
            config.set(k + ".lightning_count", g.lightningCount());
            config.set(k + ".destructive", g.destructive());
            config.set(k + ".break_mode", g.breakMode());
            config.set(k + ".use_ammo", g.useAmmo());
            config.set(k + ".max_ammo", g.maxAmmo());
            config.set(k + ".reload_item", g.reloadItem());
            // Setting a path to null in a Bukkit configuration leaves it unset. A gun with no
            // reload stack therefore has no such key, and loadGuns reads it back as null.
            config.set(k + ".reload_item_stack", g.reloadItemStack());
            config.set(k + ".use_durability", g.useDurability());
            config.set(k + ".max_durability", g.maxDurability());
            config.set(k + ".durability_per_shot", g.durabilityPerShot());
            config.set(k + ".death_message", g.deathMessage());
            config.set(k + ".repair_item", g.repairItem());
            config.set(k + ".repair_amount", g.repairAmount());
            config.set(k + ".upgrade_cost_item", g.upgradeCostItem());
            config.set(k + ".upgrade_cost_amount", g.upgradeCostAmount());
            config.set(k + ".upgrade_result_id", g.upgradeResultId());
            config.set(k + ".upgrade_from", g.upgradeFrom());
            config.set(k + ".base_item_stack", g.baseItemStack());
            config.set(k + ".upgrade_cost_item_stack", g.upgradeCostItemStack());
            config.set(k + ".halo_shape", g.haloShape());
            config.set(k + ".halo_animated", g.haloAnimated());
            config.set(k + ".halo_speed", g.haloSpeed());
            config.set(k + ".bullet_potion_effect", g.bulletPotionEffect());
            config.set(k + ".bullet_potion_duration", g.bulletPotionDuration());
            config.set(k + ".bullet_potion_amplifier", g.bulletPotionAmplifier());
            config.set(k + ".halo_thickness", g.haloThickness());
            config.set(k + ".halo_rgb_speed", g.haloRgbSpeed());
            config.set(k + ".halo_particle_count", g.haloParticleCount());
            config.set(k + ".halo_particle_type", g.haloParticleType());
            config.set(k + ".show_in_editor", g.showInEditor());
            config.set(k + ".show_default_description", g.showDefaultDescription());
            config.set(k + ".bullet_speed", g.bulletSpeed());
            config.set(k + ".bullet_range", g.bulletRange());
            config.set(k + ".super_hammer", g.superHammer());
            config.set(k + ".destructive_jump_y", g.destructiveJumpY());
            config.set(k + ".super_hammer_jump_y", g.superHammerJumpY());
            config.set(k + ".super_hammer_circles", g.superHammerCircles());
            config.set(k + ".super_hammer_delay", g.superHammerDelay());
            config.set(k + ".the_mace", g.theMace());
            config.set(k + ".the_mace_distance", g.theMaceDistance());
            config.set(k + ".the_mace_cooldown", g.theMaceCooldown());
            config.set(k + ".evocator_totem", g.evocatorTotem());
            config.set(k + ".evocator_totem_radius", g.evocatorTotemRadius());
            config.set(k + ".evocator_totem_cooldown", g.evocatorTotemCooldown());
        }
        try {
            config.save(configFile);
            // The pack files are regenerated only after save returns without an exception, so they
            // are built from the same data that was just written.
            WeaponMaker.getInstance().getPackManager().generateWeaponJsons();
            WeaponMaker.getInstance().getPackManager().generateModelTemplates();
        } catch (IOException e) {
            // A failed save is only logged. The map keeps its changes and the file stays as it was
            // until the next successful save.
            WeaponMaker.getInstance().getLogger().severe("Errore nel salvataggio di guns.yml: " + e.getMessage());
        }
    }

    /**
     * Returns null for an unknown id. Otherwise returns a new item that carries the id, full ammo
     * and full durability in its persistent data.
     */
    public ItemStack createGun(String id) {
        GunData data = guns.get(id);
        if (data == null) return null;

        ItemStack item;
        // A configured base stack is cloned, so the template held in GunData is never changed by
        // tagging or lore edits.
        if (data.baseItemStack() != null) {
            item = data.baseItemStack().clone();
            ItemMeta meta = item.getItemMeta();
            meta.getPersistentDataContainer().set(WeaponMaker.GUN_ID_KEY, PersistentDataType.STRING, id);
            item.setItemMeta(meta);
        } else {
            item = new ItemStack(data.material());
        }
        
        ItemMeta meta = item.getItemMeta();
        // Items whose type has no meta get no tags, name or lore and are returned as they are.
        if (meta == null) return item;

        MiniMessage mm = MiniMessage.miniMessage();
        // MiniMessage tags in the name are parsed, and italics are switched off because item names
        // otherwise render in italics.
        meta.displayName(mm.deserialize(data.name()).decoration(TextDecoration.ITALIC, false));
        meta.getPersistentDataContainer().set(WeaponMaker.GUN_ID_KEY, PersistentDataType.STRING, id);
        
        if (data.useAmmo()) {
            meta.getPersistentDataContainer().set(WeaponMaker.AMMO_KEY, PersistentDataType.INTEGER, data.maxAmmo());
        }
        if (data.useDurability()) {
            meta.getPersistentDataContainer().set(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER, data.maxDurability());
        }
        // A value of 0 or below means no custom model data, and any existing value is left alone.
        if (data.customModelData() > 0) {
            meta.setCustomModelData(data.customModelData());
        }
        if (data.enchanted()) {
            // Unbreaking at level 1 with the enchant hidden gives the item a glint without showing
            // an enchantment line. The true flag allows levels outside the normal limit.
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // The meta must be stored before updateItemLore, which reads it back from the item.
        // Otherwise the lore would show ammo and durability as 0.
        item.setItemMeta(meta);
        updateItemLore(item, data);
        
        return item;
    }

    /**
     * Rebuilds the generated part of the lore while keeping every other line. It does nothing for
     * a null item or data, or for an item that has no meta yet.
     */
    public void updateItemLore(ItemStack item, GunData data) {
        if (item == null || data == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        MiniMessage mm = MiniMessage.miniMessage();
        
        List<Component> existingLore = meta.hasLore() ? meta.lore() : new ArrayList<>();
        
        // Keep only lore lines that were not generated by this method
        List<Component> customLore = new ArrayList<>();
        if (existingLore != null) {
            for (Component line : existingLore) {
                String plain = PlainTextComponentSerializer.plainText().serialize(line);
                // Lines are matched on their plain text, with colours and formatting removed. Any
                // custom line that starts with one of these prefixes is removed too.
                if (plain.startsWith("Tipo: ") || 
                    plain.startsWith("Danno: ") || 
                    plain.startsWith("Cadenza: ") || 
                    plain.startsWith("Munizioni: ") || 
                    plain.startsWith("Integrità: ") || 
                    plain.equals("OGGETTO ROTTO") ||
                    plain.startsWith("UPGRADE ") ||
                    plain.equals("By Acme Works") ||
                    plain.startsWith("Weapon Maker")) continue;
                customLore.add(line);
            }
        }

        // Custom lines stay on top, and generated lines are appended after them in a fixed order.
        List<Component> newLore = new ArrayList<>(customLore);
        
        // With the default description off, the type, damage, fire rate, upgrade and credit lines
        // are left out. The ammo and durability lines still appear when those features are on.
        if (data.showDefaultDescription()) {
            newLore.add(mm.deserialize("<gray>Tipo: <white>" + data.type()).decoration(TextDecoration.ITALIC, false));
            newLore.add(mm.deserialize("<gray>Danno: <red>" + data.damage()).decoration(TextDecoration.ITALIC, false));
            newLore.add(mm.deserialize("<gray>Cadenza: <white>" + data.fireRate() + " ticks").decoration(TextDecoration.ITALIC, false));
        }
        
        if (data.useAmmo()) {
            // A missing ammo tag reads as 0, so the line shows 0 out of the maximum until the item
            // is tagged.
            int currentAmmo = meta.getPersistentDataContainer().getOrDefault(WeaponMaker.AMMO_KEY, PersistentDataType.INTEGER, 0);
            newLore.add(mm.deserialize("<gray>Munizioni: <yellow>" + currentAmmo + "/" + data.maxAmmo()).decoration(TextDecoration.ITALIC, false));
        }
        
        if (data.useDurability()) {
            int currentDur = meta.getPersistentDataContainer().getOrDefault(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER, 0);
            // The value turns red at 20% of the maximum or below. With a maximum of 100, it shows
            // green at 21 and red at 20.
            String color = currentDur > (data.maxDurability() * 0.2) ? "<green>" : "<red>";
            newLore.add(mm.deserialize("<gray>Integrità: " + color + currentDur + "/" + data.maxDurability()).decoration(TextDecoration.ITALIC, false));
            // The broken line appears once durability reaches 0 or goes below it.
            if (currentDur <= 0) {
                newLore.add(mm.deserialize("<red><bold>OGGETTO ROTTO").decoration(TextDecoration.ITALIC, false));
            }
        }

        if (data.showDefaultDescription()) {
            int upLevel = getUpgradeLevel(data);
            // Guns with no upgrade parent get level 0, and no upgrade line is shown.
            if (upLevel > 0) {
                newLore.add(mm.deserialize("<gold><bold>UPGRADE " + upLevel).decoration(TextDecoration.ITALIC, false));
            }
            newLore.add(mm.deserialize("<gradient:green:aqua>By Acme Works</gradient>").decoration(TextDecoration.ITALIC, false));
        }

        meta.lore(newLore);
        item.setItemMeta(meta);
    }

    // Walks the upgradeFrom chain, counting its steps (NONE: no parent); visited guards against cycles
    private int getUpgradeLevel(GunData data) {
        int level = 0;
        GunData current = data;
        Set<String> visited = new HashSet<>();
        
        while (current != null) {
            if (!visited.add(current.id())) break;
            String parentId = current.upgradeFrom();
            if (parentId == null || parentId.isEmpty() || parentId.equalsIgnoreCase("NONE")) break;
            // Example: C upgrades from B, B upgrades from A, and A has NONE, so C is level 2. A
            // parent id that is not in the map still counts one step, then the loop ends on the
            // null lookup. For a cycle where A comes from B and B from A, the count stops at 2
            // when A is seen again.
            level++;
            current = guns.get(parentId);
        }
        return level;
    }

    /**
     * Works on the file rather than the map, then reloads, so the copy holds what guns.yml
     * currently contains. Nothing happens when oldId is not in the file.
     */
    public void cloneGun(String oldId, String newId) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        if (config.contains("guns." + oldId)) {
            // Copia chiave per chiave: la stessa sezione sotto due nomi rinominerebbe anche l'originale
            ConfigurationSection original = config.getConfigurationSection("guns." + oldId);
            // Copies only the top-level keys of the old entry. If newId already exists, these
            // values overwrite it, and its keys that the old entry lacks stay as they were.
            for (String key : original.getKeys(false)) config.set("guns." + newId + "." + key, original.get(key));
            // The copy's name is the original's with " Copy" appended, for example "Rifle" becomes
            // "Rifle Copy". If the old entry has no name, its id is used instead.
            config.set("guns." + newId + ".name", config.getString("guns." + oldId + ".name", oldId) + " Copy");
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when the save failed. In that case the map is rebuilt from the unchanged
            // file and shows no copy.
            loadGuns();
        }
    }

    /**
     * Returns the live map itself, so changes made through it are not saved until one of the
     * saving methods runs.
     */
    public Map<String, GunData> getGuns() {
        return guns;
    }

    /**
     * Looks up an item's definition, first by the id tag and then by custom model data together
     * with material. It returns null for null items and items without meta.
     */
    public GunData findGun(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        String gunId = item.getItemMeta().getPersistentDataContainer().get(WeaponMaker.GUN_ID_KEY, PersistentDataType.STRING);
        // A tagged item whose id is no longer defined returns null here and does not fall back to
        // the model-data match.
        if (gunId != null) return guns.get(gunId);

        if (item.getItemMeta().hasCustomModelData()) {
            int cmd = item.getItemMeta().getCustomModelData();
            // If several guns share the same model data and material, the map's iteration order
            // decides which one is returned.
            return guns.values().stream()
                    .filter(g -> g.customModelData() == cmd && g.material() == item.getType())
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    /**
     * Turns an existing item into the given gun without replacing the item. The name and material
     * are left untouched, and nothing happens for an unknown id, a null item or an item without
     * meta.
     */
    public void applyGunData(ItemStack item, String id) {
        GunData data = guns.get(id);
        if (data == null || item == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        meta.getPersistentDataContainer().set(WeaponMaker.GUN_ID_KEY, PersistentDataType.STRING, id);
        
        // Ammo and durability are set to their maximum only when the tag is missing. Applying the
        // data again keeps the current counts, unlike createGun, which always starts them full.
        if (data.useAmmo() && !meta.getPersistentDataContainer().has(WeaponMaker.AMMO_KEY, PersistentDataType.INTEGER)) {
            meta.getPersistentDataContainer().set(WeaponMaker.AMMO_KEY, PersistentDataType.INTEGER, data.maxAmmo());
        }
        if (data.useDurability() && !meta.getPersistentDataContainer().has(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER)) {
            meta.getPersistentDataContainer().set(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER, data.maxDurability());
        }
        if (data.customModelData() > 0) {
            meta.setCustomModelData(data.customModelData());
        }
        if (data.enchanted()) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
        updateItemLore(item, data);
    }

    /**
     * Returns a new GunData equal to g except for the one component named by field. The names
     * match the accessor names, not the YAML keys. The id can never change, and an unknown field
     * name yields an unchanged copy. val must be of the boxed type matching that component: for
     * example, a Double passed for an int field throws ClassCastException, and null for a
     * primitive field throws NullPointerException.
     */
    public static GunData updateField(GunData g, String field, Object val) {
        return new GunData(
               g.id(),
               field.equals("material") ? (Material) val : g.material(),
               field.equals("name") ? (String) val : g.name(),
               field.equals("customModelData") ? (int) val : g.customModelData(),
               field.equals("damage") ? (double) val : g.damage(),
               field.equals("fireRate") ? (int) val : g.fireRate(),
               field.equals("sound") ? (String) val : g.sound(),
               field.equals("type") ? (String) val : g.type(),
               field.equals("bulletsPerShot") ? (int) val : g.bulletsPerShot(),
               field.equals("spread") ? (double) val : g.spread(),
               field.equals("spreadType") ? (String) val : g.spreadType(),
               field.equals("particle") ? (String) val : g.particle(),
               field.equals("enchanted") ? (boolean) val : g.enchanted(),
               field.equals("hasHalo") ? (boolean) val : g.hasHalo(),
               field.equals("haloSize") ? (double) val : g.haloSize(),
               field.equals("haloY") ? (double) val : g.haloY(),
               field.equals("projectile") ? (String) val : g.projectile(),
               field.equals("haloColor") ? (String) val : g.haloColor(),
               field.equals("projectileBlock") ? (String) val : g.projectileBlock(),
               field.equals("projectileMob") ? (String) val : g.projectileMob(),
               field.equals("projectileItem") ? (String) val : g.projectileItem(),
               field.equals("projectileSpeed") ? (double) val : g.projectileSpeed(),
               field.equals("holdingAnimation") ? (String) val : g.holdingAnimation(),
               field.equals("lightningPattern") ? (String) val : g.lightningPattern(),
               field.equals("lightningOrigin") ? (String) val : g.lightningOrigin(),
               field.equals("lightningMinDist") ? (double) val : g.lightningMinDist(),
               field.equals("lightningMaxDist") ? (double) val : g.lightningMaxDist(),
               field.equals("lightningCount") ? (int) val : g.lightningCount(),
               field.equals("destructive") ? (boolean) val : g.destructive(),
               field.equals("breakMode") ? (boolean) val : g.breakMode(),
               field.equals("useAmmo") ? (boolean) val : g.useAmmo(),
               field.equals("maxAmmo") ? (int) val : g.maxAmmo(),
               field.equals("reloadItem") ? (String) val : g.reloadItem(),
               field.equals("reloadItemStack") ? (ItemStack) val : g.reloadItemStack(),
               field.equals("useDurability") ? (boolean) val : g.useDurability(),
               field.equals("maxDurability") ? (int) val : g.maxDurability(),
               field.equals("durabilityPerShot") ? (int) val : g.durabilityPerShot(),
               field.equals("deathMessage") ? (String) val : g.deathMessage(),
               field.equals("repairItem") ? (String) val : g.repairItem(),
               field.equals("repairAmount") ? (int) val : g.repairAmount(),
               field.equals("upgradeCostItem") ? (String) val : g.upgradeCostItem(),
               field.equals("upgradeCostAmount") ? (int) val : g.upgradeCostAmount(),
               field.equals("upgradeResultId") ? (String) val : g.upgradeResultId(),
               field.equals("upgradeFrom") ? (String) val : g.upgradeFrom(),
               field.equals("baseItemStack") ? (ItemStack) val : g.baseItemStack(),
               field.equals("upgradeCostItemStack") ? (ItemStack) val : g.upgradeCostItemStack(),
               field.equals("haloShape") ? (String) val : g.haloShape(),
               field.equals("haloAnimated") ? (boolean) val : g.haloAnimated(),
               field.equals("haloSpeed") ? (int) val : g.haloSpeed(),
               field.equals("bulletPotionEffect") ? (String) val : g.bulletPotionEffect(),
               field.equals("bulletPotionDuration") ? (int) val : g.bulletPotionDuration(),
               field.equals("bulletPotionAmplifier") ? (int) val : g.bulletPotionAmplifier(),
               field.equals("haloThickness") ? (double) val : g.haloThickness(),
               field.equals("haloRgbSpeed") ? (int) val : g.haloRgbSpeed(),
               field.equals("haloParticleCount") ? (int) val : g.haloParticleCount(),
               field.equals("haloParticleType") ? (String) val : g.haloParticleType(),
               field.equals("showInEditor") ? (boolean) val : g.showInEditor(),
               field.equals("showDefaultDescription") ? (boolean) val : g.showDefaultDescription(),
               field.equals("bulletSpeed") ? (int) val : g.bulletSpeed(),
               field.equals("bulletRange") ? (int) val : g.bulletRange(),
               field.equals("superHammer") ? (String) val : g.superHammer(),
               field.equals("destructiveJumpY") ? (double) val : g.destructiveJumpY(),
               field.equals("superHammerJumpY") ? (double) val : g.superHammerJumpY(),
               field.equals("superHammerCircles") ? (int) val : g.superHammerCircles(),
               field.equals("superHammerDelay") ? (int) val : g.superHammerDelay(),
               field.equals("theMace") ? (boolean) val : g.theMace(),
               field.equals("theMaceDistance") ? (int) val : g.theMaceDistance(),
               field.equals("theMaceCooldown") ? (int) val : g.theMaceCooldown(),
               field.equals("evocatorTotem") ? (boolean) val : g.evocatorTotem(),
               field.equals("evocatorTotemRadius") ? (int) val : g.evocatorTotemRadius(),
               field.equals("evocatorTotemCooldown") ? (int) val : g.evocatorTotemCooldown()
        );
    }
}
