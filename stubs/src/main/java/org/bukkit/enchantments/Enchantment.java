// Stand-in for Paper 1.21.1 (org.bukkit.enchantments.Enchantment): the one WeaponMaker uses.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final NamespacedKey key;

    private Enchantment(String name) { this.key = NamespacedKey.minecraft(name); }

    @Override public NamespacedKey getKey() { return key; }

    public static Enchantment getByKey(NamespacedKey key) {
        // Only unbreaking is known here; Bukkit resolves every registered enchantment.
        return UNBREAKING.key.equals(key) ? UNBREAKING : null;
    }

    @Override public String toString() { return key.toString(); }
}
