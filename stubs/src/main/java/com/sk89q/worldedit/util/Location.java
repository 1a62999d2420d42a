// Stand-in for WorldEdit (com.sk89q.worldedit.util.Location): a point, as WorldGuardHook hands it to a query.
package com.sk89q.worldedit.util;

public class Location {
    private final double x, y, z;

    public Location(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
