// Stand-in for Paper 1.21.1 (org.bukkit.inventory.Inventory): getItem hands out the stored stack itself, as
// Paper's mirror does; addItem stacks and returns the leftovers.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] contents;
    /**
     * Paper's Inventory has no title; this stub keeps it here, while Paper keeps it on the view.
     */
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return contents.length; }
    public ItemStack getItem(int index) { return contents[index]; }

    /** Titolo della finestra (lato server). */
    public Component title() { return title; }

    public void setItem(int index, ItemStack item) {
        contents[index] = item == null || item.getType().isAir() ? null : item;
    }

    public void clear() { java.util.Arrays.fill(contents, null); }

    /**
     * A null item fails here with NullPointerException; Paper rejects it first with
     * IllegalArgumentException.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            int max = items[i].getMaxStackSize();
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                ItemStack s = contents[slot];
                if (s != null && s.isSimilar(items[i]) && s.getAmount() < max) {
                    int moved = Math.min(left, max - s.getAmount());
                    s.setAmount(s.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (contents[slot] == null) {
                    ItemStack s = items[i].clone();
                    s.setAmount(Math.min(left, max));
                    contents[slot] = s;
                    left -= s.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }
}
