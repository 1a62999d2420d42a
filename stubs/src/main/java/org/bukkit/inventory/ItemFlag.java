// Stand-in for Paper 1.21.1 (org.bukkit.inventory.ItemFlag).
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES
}
