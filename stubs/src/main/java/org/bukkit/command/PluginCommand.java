// Stand-in for Paper 1.21.1 (org.bukkit.command.PluginCommand): runs its executor; completes with its tab
// executor when it is a tab completer, or with the online players' names when that gives null.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, List<String> aliases, Plugin owner) {
        super(name, aliases);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tc = executor instanceof TabCompleter t ? t : null;
        List<String> result = tc == null ? null : tc.onTabComplete(sender, this, alias, args);
        return result != null ? result : Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }
}
