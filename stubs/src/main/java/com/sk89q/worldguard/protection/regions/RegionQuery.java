// Stand-in for WorldGuard (com.sk89q.worldguard.protection.regions.RegionQuery): building is denied inside a
// region to whoever is not one of its members, and allowed where there is no region.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) { this.container = container; }

    public boolean testBuild(Location location, LocalPlayer player, StateFlag... flags) {
        for (RegionContainer.Cuboid r : container.getRegions()) {
            if (r.contains(location.getX(), location.getY(), location.getZ())
                    && r.members().stream().noneMatch(m -> m.equalsIgnoreCase(player.getName()))) return false;
        }
        return true;
    }
}
