// Stand-in for Paper 1.21.1 (org.bukkit.inventory.ItemStack): getItemMeta gives a copy; serialize/deserialize
// give the map that YamlConfiguration writes and reads back.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        if (other == null || other.type != type) return false;
        ItemMeta a = meta == null ? new ItemMeta() : meta, b = other.meta == null ? new ItemMeta() : other.meta;
        return a.equals(b);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount); }

    /**
     * Writes no data version and puts meta as a plain map, unlike Bukkit, which stores a version
     * and the ItemMeta object itself.
     */
    public Map<String, Object> serialize() {
        MiniMessage mm = MiniMessage.miniMessage();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (!hasItemMeta()) return map;
        Map<String, Object> m = new LinkedHashMap<>();
        // Names and lore are kept as MiniMessage text, where Bukkit's meta holds JSON components.
        if (meta.hasDisplayName()) m.put("display-name", mm.serialize(meta.displayName()));
        if (meta.hasLore()) m.put("lore", meta.lore().stream().map(mm::serialize).toList());
        if (meta.hasCustomModelData()) m.put("custom-model-data", meta.getCustomModelData());
        if (meta.hasEnchants()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            meta.getEnchants().forEach((e, l) -> enchants.put(e.getKey().toString(), l));
            m.put("enchants", enchants);
        }
        if (!meta.getItemFlags().isEmpty()) m.put("flags", meta.getItemFlags().stream().map(Enum::name).toList());
        if (!meta.getPersistentDataContainer().isEmpty()) {
            Map<String, Object> data = new LinkedHashMap<>();
            meta.getPersistentDataContainer().raw().forEach((k, v) -> data.put(k.toString(), v));
            m.put("data", data);
        }
        map.put("meta", m);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        MiniMessage mm = MiniMessage.miniMessage();
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.getOrDefault("amount", 1)).intValue());
        Map<String, Object> m = (Map<String, Object>) map.get("meta");
        if (m == null) return item;
        ItemMeta meta = new ItemMeta();
        if (m.containsKey("display-name")) meta.displayName(mm.deserialize((String) m.get("display-name")));
        if (m.containsKey("lore")) {
            List<Component> lore = new ArrayList<>();
            for (Object line : (List<Object>) m.get("lore")) lore.add(mm.deserialize(String.valueOf(line)));
            meta.lore(lore);
        }
        if (m.containsKey("custom-model-data")) meta.setCustomModelData(((Number) m.get("custom-model-data")).intValue());
        ((Map<String, Object>) m.getOrDefault("enchants", Map.of())).forEach((k, l) ->
                meta.addEnchant(Enchantment.getByKey(NamespacedKey.fromString(k)), ((Number) l).intValue(), true));
        for (Object f : (List<Object>) m.getOrDefault("flags", List.of())) meta.addItemFlags(ItemFlag.valueOf(String.valueOf(f)));
        ((Map<String, Object>) m.getOrDefault("data", Map.of())).forEach((k, v) ->
                meta.getPersistentDataContainer().raw().put(NamespacedKey.fromString(k), v));
        item.setItemMeta(meta);
        return item;
    }
}
