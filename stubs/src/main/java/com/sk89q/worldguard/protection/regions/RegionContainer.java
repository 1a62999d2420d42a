// Stand-in for WorldGuard (com.sk89q.worldguard.protection.regions.RegionContainer): cuboid regions with members.
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One list for all worlds, unlike WorldGuard's per-world region managers.
 */
public class RegionContainer {
    /** Regione cuboide (lato server: la crea la console). */
    public record Cuboid(String name, int x1, int y1, int z1, int x2, int y2, int z2, Set<String> members) {
        boolean contains(double x, double y, double z) {
            return x >= Math.min(x1, x2) && x < Math.max(x1, x2) + 1 && y >= Math.min(y1, y2) && y < Math.max(y1, y2) + 1
                    && z >= Math.min(z1, z2) && z < Math.max(z1, z2) + 1;
        }
    }

    private final List<Cuboid> regions = new ArrayList<>();

    public void addRegion(Cuboid region) {
        regions.removeIf(r -> r.name().equalsIgnoreCase(region.name()));
        regions.add(region);
    }

    List<Cuboid> getRegions() { return regions; }

    public RegionQuery createQuery() { return new RegionQuery(this); }
}
