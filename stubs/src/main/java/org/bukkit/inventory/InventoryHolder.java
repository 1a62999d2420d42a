// Stand-in for Paper 1.21.1 (org.bukkit.inventory.InventoryHolder).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
