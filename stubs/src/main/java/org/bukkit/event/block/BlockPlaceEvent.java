// Stand-in for Paper 1.21.1 (org.bukkit.event.block.BlockPlaceEvent).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends CancellableEvent {
    private final Block placed;
    private final ItemStack itemInHand;
    private final Player player;

    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player) {
        this.placed = placed;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Block getBlock() { return placed; }
    public Block getBlockPlaced() { return placed; }
    public ItemStack getItemInHand() { return itemInHand; }
    public Player getPlayer() { return player; }
}
