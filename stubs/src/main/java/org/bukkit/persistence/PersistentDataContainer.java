// Stand-in for Paper 1.21.1 (org.bukkit.persistence.PersistentDataContainer): typed values by key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The type is not checked and a null value is stored, whereas Bukkit rejects null.
        values.put(key, value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return get(key, type) != null;
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A value of another type gives null, or is narrowed if it is a number, where Bukkit
        // throws IllegalArgumentException.
        if (value instanceof Number n && type.getComplexType() != value.getClass()) {
            Class<C> c = type.getComplexType();
            if (c == Byte.class) value = n.byteValue();
            else if (c == Integer.class) value = n.intValue();
        }
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value != null ? value : defaultValue;
    }

    public void remove(NamespacedKey key) { values.remove(key); }
    public boolean isEmpty() { return values.isEmpty(); }

    public void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((k, v) -> {
            if (replace || !other.values.containsKey(k)) other.values.put(k, v);
        });
    }

    /** Copia indipendente (lato server: la usano ItemMeta.clone e la lettura YAML). */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copyTo(copy, true);
        return copy;
    }

    /** Valori grezzi per chiave (lato server: console e YAML). */
    public Map<NamespacedKey, Object> raw() { return values; }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
