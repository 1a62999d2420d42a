// Stand-in for Paper 1.21.1 (org.bukkit.inventory.meta.ItemMeta): name, lore, custom model data, enchants,
// flags and persistent data; ItemStack hands out copies of it.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }
    public void displayName(Component name) { this.displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public boolean hasCustomModelData() { return customModelData != null; }
    /**
     * Without custom model data this throws NullPointerException on unboxing; Bukkit throws
     * IllegalStateException.
     */
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { this.customModelData = data; }

    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored and any level is stored, where Bukkit refuses a level
        // outside the enchantment's range unless the flag is true.
        return !Objects.equals(enchants.put(ench, level), level);
    }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Nessun dato oltre al materiale (lato server). */
    public boolean isEmpty() { return equals(new ItemMeta()); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore(), m.lore())
                && Objects.equals(customModelData, m.customModelData) && enchants.equals(m.enchants)
                && flags.equals(m.flags) && data.equals(m.data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, customModelData, enchants, flags, data); }
}
