// Stand-in for Paper 1.21.1 (org.bukkit.event.inventory.InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.action = action;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    /**
     * Shift comes from the action here; Paper reads it from the click type, absent in this stub.
     */
    public boolean isShiftClick() { return action == InventoryAction.MOVE_TO_OTHER_INVENTORY; }
    public InventoryAction getAction() { return action; }
    public ItemStack getCursor() { return view.getPlayer().getItemOnCursor(); }
}
