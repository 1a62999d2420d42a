// Stand-in for Paper 1.21.1 (org.bukkit.inventory.PlayerInventory): 36 slots, 0-8 the hotbar.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    private final HumanEntity owner;
    private int heldItemSlot;

    public PlayerInventory(HumanEntity owner) {
        super(null, 36, net.kyori.adventure.text.Component.text("Inventory"));
        this.owner = owner;
    }

    @Override public HumanEntity getHolder() { return owner; }
    public int getHeldItemSlot() { return heldItemSlot; }
    /**
     * No range check here; Paper rejects slots outside 0-8.
     */
    public void setHeldItemSlot(int slot) { this.heldItemSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
}
