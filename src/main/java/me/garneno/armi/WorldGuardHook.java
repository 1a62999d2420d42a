package me.garneno.armi;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Checks WorldGuard build permission. Whether WorldGuard is present is decided once, at
 * construction.
 */
public class WorldGuardHook {
    private final boolean enabled;

    public WorldGuardHook() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("WorldGuard");
        this.enabled = plugin != null && plugin.isEnabled();
    }

    /**
     * Controlla se un giocatore può costruire/usare armi nella posizione data.
     * Restituisce true se WG è disabilitato, se il controllo fallisce o se il giocatore ha il permesso BLOCK-BREAK.
     */
    public boolean canBuild(Player player, Location loc) {
        if (!enabled) {
            return true;
        }

        try {
            RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
            // Uses the BLOCK_BREAK flag, so wherever block breaking is denied, this check fails
            // too.
            return query.testBuild(
                    BukkitAdapter.adapt(loc),
                    WorldGuardPlugin.inst().wrapPlayer(player),
                    Flags.BLOCK_BREAK
            );
        } catch (NoClassDefFoundError | Exception e) {
            // Fails open: any error, including WorldGuard classes missing at runtime, allows the
            // action.
            return true;
        }
    }
}
