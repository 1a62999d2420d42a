// Stand-in for WorldGuard (com.sk89q.worldguard.bukkit.WorldGuardPlugin): the plug-in "WorldGuard".
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() { instance = this; }

    public static WorldGuardPlugin inst() { return instance; }

    /**
     * Keeps only the name, unlike WorldGuard's full player wrapper.
     */
    public LocalPlayer wrapPlayer(Player player) { return new LocalPlayer(player.getName()); }
}
