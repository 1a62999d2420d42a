// Stand-in for Paper 1.21.1 (org.bukkit.Server): players, the one world, plug-ins, scheduler and scoreboards.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private final File folder;
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final World world = new World("world");

    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Cartella del server (plugins/ sta qui dentro). */
    public File getWorldContainer() { return folder; }

    /** Riga di testo per la console (messaggi, log). */
    public void print(String line) { out.accept(line.replaceAll("§[0-9a-fk-orxA-FK-ORX]", "")); }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public List<World> getWorlds() { return List.of(world); }

    public Player getPlayerExact(String name) {
        return name == null ? null : players.get(name.toLowerCase());
    }

    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null || name == null) return exact;
        // Takes the first player, in join order, whose name starts with the prefix; Paper picks
        // the one whose name length is closest.
        return players.values().stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    public Player getPlayer(java.util.UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player addPlayer(String name, boolean op) {
        Player p = new Player(world, name, op);
        p.teleport(new Location(world, 0.5, 64, 0.5, 0, 0));
        players.put(name.toLowerCase(), p);
        world.addEntity(p);
        return p;
    }

    public int broadcast(Component message) {
        for (Player p : players.values()) p.sendMessage(message);
        print("[Console] " + net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(message));
        return players.size();
    }
}
