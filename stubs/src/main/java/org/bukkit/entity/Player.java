// Stand-in for Paper 1.21.1 (org.bukkit.entity.Player): a person at the console; what it is sent is printed.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final boolean op;

    public Player(World world, String name, boolean op) {
        super(world, EntityType.PLAYER);
        this.name = name;
        this.op = op;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    /**
     * Every permission is granted to an op and none to anyone else, where Paper also checks
     * permission attachments and defaults.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    public boolean isOnline() { return true; }
    public Scoreboard getScoreboard() { return Bukkit.getScoreboardManager().getMainScoreboard(); }

    @Override public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) { getWorld().playSound(location, sound, volume, pitch); }
    public void playSound(Location location, String sound, float volume, float pitch) { getWorld().playSound(location, sound, volume, pitch); }

    @Override
    protected void die() {
        Entity killer = getLastDamager();
        String text = killer == null ? name + " died" : name + " was slain by " + killer.getName();
        PlayerDeathEvent event = new PlayerDeathEvent(this, Component.text(text));
        Bukkit.getPluginManager().callEvent(event);
        if (event.deathMessage() != null) Bukkit.broadcast(event.deathMessage());
        // Rinascita immediata allo spawn
        setHealth(20);
        teleport(new Location(getWorld(), 0.5, 64, 0.5));
        setVelocity(new org.bukkit.util.Vector());
    }
}
