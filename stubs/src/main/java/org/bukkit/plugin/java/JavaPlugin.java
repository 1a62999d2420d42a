// Stand-in for Paper 1.21.1 (org.bukkit.plugin.java.JavaPlugin): data folder plugins/<name>, files saved out of
// the plug-in's jar, config.yml, commands from plugin.yml, a logger that prints to the console.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    /** Collega il plug-in al server (lato server, prima di onEnable). */
    public final void init(Server server, String name) {
        this.server = server;
        this.name = name;
        this.dataFolder = new File(server.getWorldContainer(), "plugins/" + name);
        this.logger = Logger.getLogger("plugin." + name + "." + System.identityHashCode(this));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String level = r.getLevel() == java.util.logging.Level.INFO ? "" : r.getLevel() + ": ";
                server.print("[" + name + "] " + level + r.getMessage() + (r.getThrown() != null ? " (" + r.getThrown() + ")" : ""));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /** Abilita o disabilita (lato server). */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void onEnable() {}
    public void onDisable() {}

    @Override public String getName() { return name; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    public Server getServer() { return server; }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginManager().getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            // An existing file is kept without the warning Bukkit logs in this case.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Defaults from the jar's config.yml are not attached, so missing keys get no fallback,
        // unlike Bukkit's reloadConfig.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }
}
