// Stand-in for Paper 1.21.1 (org.bukkit.entity.HumanEntity): inventory, open view and cursor.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements org.bukkit.inventory.InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView view;
    private ItemStack cursor;

    public HumanEntity(World world, EntityType type) { super(world, type); }

    @Override public PlayerInventory getInventory() { return inventory; }

    public InventoryView getOpenInventory() {
        return view != null ? view : new InventoryView(inventory, inventory, this);
    }

    public InventoryView openInventory(Inventory inv) {
        if (view != null) closeInventory();
        view = new InventoryView(inv, inventory, this);
        return view;
    }

    public void closeInventory() {
        if (view == null) return;
        InventoryView old = view;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(old));
        view = null;
        if (cursor != null && cursor.getType() != Material.AIR) {
            inventory.addItem(cursor).values().forEach(left -> getWorld().dropItem(getLocation(), left));
        }
        cursor = null;
    }

    public ItemStack getItemOnCursor() { return cursor != null ? cursor : new ItemStack(Material.AIR); }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }
}
