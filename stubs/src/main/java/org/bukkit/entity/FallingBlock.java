// Stand-in for Paper 1.21.1 (org.bukkit.entity.FallingBlock): lands as its block where it stops.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private BlockData blockData = Material.SAND.createBlockData();
    private boolean dropItem = true;

    public FallingBlock(World world, EntityType type) { super(world, type); }

    public BlockData getBlockData() { return blockData; }
    public void setBlockData(BlockData blockData) { this.blockData = blockData; }
    public void setDropItem(boolean dropItem) { this.dropItem = dropItem; }

    @Override
    protected void blocked(Location next) {
        remove();
        // dropItem goes unread; Paper drops an item when landing fails.
        if (location.getBlock().isEmpty()) location.getBlock().setType(blockData.getMaterial());
    }
}
