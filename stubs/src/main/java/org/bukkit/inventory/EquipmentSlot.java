// Stand-in for Paper 1.21.1 (org.bukkit.inventory.EquipmentSlot).
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
