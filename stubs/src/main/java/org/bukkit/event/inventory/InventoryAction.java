// Stand-in for Paper 1.21.1 (org.bukkit.event.inventory.InventoryAction): the actions of the console's clicks.
package org.bukkit.event.inventory;

public enum InventoryAction { SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR }
