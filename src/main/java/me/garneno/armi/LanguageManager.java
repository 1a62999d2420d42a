/*
 * Loads messages.yml from the plugin folder and turns message keys into MiniMessage components,
 * filling <name> placeholders by plain text replacement before parsing.
 */
package me.garneno.armi;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {

    private final WeaponMaker plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    private YamlConfiguration messages;

    public LanguageManager(WeaponMaker plugin) {
        this.plugin = plugin;
        load();
    }

    // Carica messages.yml dalla cartella del plugin (lo crea dal jar se manca)
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // The bundled default is copied only when the file is absent, so edits to the file are
        // kept.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
    }

    // I segnaposto <nome> sono sostituiti come testo prima del parsing MiniMessage
    public String getRawMessage(String key, Map<String, String> placeholders) {
        // A missing key gives a red notice naming that key instead of null.
        String msg = messages.getString(key, "<red>Messaggio mancante: " + key);
        if (placeholders != null) {
            for (Map.Entry<String, String> e : placeholders.entrySet()) {
                // Values are inserted before parsing, so any tags inside a value are parsed too.
                // Callers that want text shown literally escape it first.
                msg = msg.replace("<" + e.getKey() + ">", e.getValue());
            }
        }
        return msg;
    }

    public Component getMessage(String key) {
        return getMessage(key, null);
    }

    public Component getMessage(String key, Map<String, String> placeholders) {
        return mm.deserialize(getRawMessage(key, placeholders));
    }
}
