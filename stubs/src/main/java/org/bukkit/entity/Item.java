// Stand-in for Paper 1.21.1 (org.bukkit.entity.Item): a dropped item stack.
package org.bukkit.entity;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack itemStack = new ItemStack(Material.STONE);
    private int pickupDelay = 10;

    public Item(World world, EntityType type) { super(world, type); }

    public ItemStack getItemStack() { return itemStack; }
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
    /**
     * Never read here; Paper delays pickup by it.
     */
    public void setPickupDelay(int pickupDelay) { this.pickupDelay = pickupDelay; }
}
