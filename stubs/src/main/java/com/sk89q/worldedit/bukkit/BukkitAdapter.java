// Stand-in for WorldEdit (com.sk89q.worldedit.bukkit.BukkitAdapter).
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    /**
     * Drops the world, yaw and pitch, which WorldEdit's adapter keeps.
     */
    public static Location adapt(org.bukkit.Location location) {
        return new Location(location.getX(), location.getY(), location.getZ());
    }
}
