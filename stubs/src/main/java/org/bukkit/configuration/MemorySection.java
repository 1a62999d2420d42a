// Stand-in for Paper 1.21.1 (org.bukkit.configuration.MemorySection): dotted paths over nested sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
        });
        return keys;
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public Object get(String path) { return get(path, null); }

    /**
     * An empty path looks up the key "" here, where Paper returns the section itself, and no
     * default section is consulted when a key is absent.
     */
    @Override
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection s ? s.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            if (!(map.get(head) instanceof ConfigurationSection)) {
                if (value == null) return;
                map.put(head, new MemorySection());
            }
            ((ConfigurationSection) map.get(head)).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) map.remove(path);
        else if (value instanceof Map<?, ?> m) map.put(path, copyOf(m.keySet(), k -> m.get(k)));
        else map.put(path, value);
    }

    private static MemorySection copyOf(Set<?> keys, java.util.function.Function<String, Object> values) {
        MemorySection copy = new MemorySection();
        for (Object k : keys) copy.set(String.valueOf(k), values.apply(String.valueOf(k)));
        return copy;
    }

    @Override public ConfigurationSection createSection(String path) {
        set(path, new MemorySection());
        return getConfigurationSection(path);
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    /**
     * Hands back a copy, so changing it leaves the stored stack as it was; Paper returns the
     * stored stack itself.
     */
    @Override public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack i ? i.clone() : null; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    /**
     * Turns every non-null element into a string, even a nested list or map, where Paper keeps
     * only strings and primitive wrappers.
     */
    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) list.add(String.valueOf(o));
        return list;
    }
}
