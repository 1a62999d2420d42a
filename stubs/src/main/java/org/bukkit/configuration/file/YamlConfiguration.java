// Stand-in for Paper 1.21.1 (org.bukkit.configuration.file.YamlConfiguration), on the real SnakeYAML.
// Item stacks are written as maps marked "==: org.bukkit.inventory.ItemStack" and read back as ItemStacks.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        String dump = new Yaml(options).dump(toPlain(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object root = new Yaml().load(contents);
        // A document whose top level is not a map loads as empty here, while Bukkit throws
        // InvalidConfigurationException.
        if (root instanceof Map<?, ?> m) m.forEach((k, v) -> set(String.valueOf(k), fromPlain(v)));
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection s) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : s.getKeys(false)) out.put(k, toPlain(s.get(k)));
            return out;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", ITEM);
            out.putAll(item.serialize());
            return out;
        }
        if (value instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(toPlain(o));
            return out;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map<?, ?> m) {
            // Only ItemStack maps are rebuilt, whereas Bukkit restores any registered
            // ConfigurationSerializable class named by "==".
            if (ITEM.equals(m.get("=="))) return ItemStack.deserialize((Map<String, Object>) m);
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(String.valueOf(k), fromPlain(v)));
            return out;
        }
        if (value instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(fromPlain(o));
            return out;
        }
        return value;
    }
}
