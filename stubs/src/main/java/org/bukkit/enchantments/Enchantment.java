// Stand-in for Paper 1.21.1 (org.bukkit.enchantments.Enchantment): a selection of the real enchantments.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment MENDING = new Enchantment("mending");

    private final NamespacedKey key;

    private Enchantment(String name) { this.key = NamespacedKey.minecraft(name); }

    @Override public NamespacedKey getKey() { return key; }

    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment e : new Enchantment[]{UNBREAKING, SHARPNESS, MENDING}) if (e.key.equals(key)) return e;
        return null;
    }

    @Override public String toString() { return key.toString(); }
}
