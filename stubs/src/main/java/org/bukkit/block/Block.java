// Stand-in for Paper 1.21.1 (org.bukkit.block.Block): a position in the flat world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world; this.x = x; this.y = y; this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    public BlockData getBlockData() { return getType().createBlockData(); }
    public boolean isSolid() { return getType().isSolid(); }
    public boolean isEmpty() { return getType().isAir(); }

    /**
     * Only sets the block to air; Paper's breakNaturally also drops the block's items.
     */
    public boolean breakNaturally() {
        if (getType().isAir()) return false;
        setType(Material.AIR);
        return true;
    }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
}
