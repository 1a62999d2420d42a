/*
 * Entry point of the plugin: onEnable builds the managers, registers their listeners and the
 * weaponmaker command, and starts two repeating tasks. One task runs every tick for the weapons,
 * and the other runs every 40 ticks to reapply team glow to each online player. Other classes
 * reach the managers through the static instance and its getters.
 */
package me.garneno.armi;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WeaponMaker extends JavaPlugin {
    // Namespaced keys per riconoscere le armi
    public static final NamespacedKey GUN_ID_KEY = new NamespacedKey("weaponmaker", "gun_id");
    public static final NamespacedKey AMMO_KEY = new NamespacedKey("weaponmaker", "ammo");
    public static final NamespacedKey DURABILITY_KEY = new NamespacedKey("weaponmaker", "durability");

    /**
     * Set at the start of onEnable, so getInstance() returns null before the plugin is enabled.
     */
    private static WeaponMaker instance;
    private GunManager gunManager;
    private PackManager packManager;
    private WorldGuardHook wgHook;
    private LanguageManager languageManager;
    private GunEditor gunEditor;
    private ForgeManager forgeManager;

    private TeamManager teamManager;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // Inizializza Hook WorldGuard
        wgHook = new WorldGuardHook();

        // Inizializza Manager
        languageManager = new LanguageManager(this);
        // TeamManager reads teams.yml in its constructor, so teams are already loaded when the
        // glow task first runs 40 ticks later.
        teamManager = new TeamManager(this);

        gunManager = new GunManager(this);
        // PackManager receives the GunManager built just above, so this order has to be kept.
        packManager = new PackManager(this, gunManager);
        packManager.setupPack();

        // Aggiungi la GravityGun
        gunManager.addGravityGun();

        // Registra Listener armi
        GunListener gunListener = new GunListener(gunManager);
        getServer().getPluginManager().registerEvents(gunListener, this);

        // Registra Editor Interattivo
        gunEditor = new GunEditor(gunManager, languageManager);
        getServer().getPluginManager().registerEvents(gunEditor, this);

        // Inizializza ForgeManager e registra listener
        forgeManager = new ForgeManager(gunManager);
        getServer().getPluginManager().registerEvents(forgeManager, this);

        // Registra Comandi
        getCommand("weaponmaker").setExecutor(new GunCommand(gunManager));

        // Carica le forge esistenti e avvia il task delle particelle
        forgeManager.loadExistingForges();
        forgeManager.startParticleTask();

        // Task ciclico delle armi ogni 1 tick (20 volte/sec)
        new GunTask(gunListener).runTaskTimer(this, 0L, 1L);

        // Task ciclico per il glow della squadra (ogni 40 tick / 2 secondi)
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Each pass works out again each online player's team, glow and color, so players who
            // joined or whose scoreboard changed are brought in line at the next 40-tick pass.
            for (Player p : Bukkit.getOnlinePlayers()) {
                teamManager.updatePlayerGlow(p);
            }
        }, 40L, 40L);

        getLogger().info("WeaponMaker abilitato! Fuoco automatico e Forge attive.");
    }

    @Override
    public void onDisable() {
        // TeamManager saves after every change, so nothing is written here; pending invites live
        // only in memory and are not saved.
        getLogger().info("WeaponMaker disabilitato!");
    }

    public static WeaponMaker getInstance() {
        return instance;
    }

    public GunManager getGunManager() {
        return gunManager;
    }

    public PackManager getPackManager() {
        return packManager;
    }

    public WorldGuardHook getWgHook() {
        return wgHook;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public GunEditor getGunEditor() {
        return gunEditor;
    }

    public ForgeManager getForgeManager() {
        return forgeManager;
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }
}
