// Stand-in for Paper 1.21.1 (org.bukkit.NamespacedKey).
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Lowercases both parts, whereas Bukkit rejects uppercase and other invalid characters.
        this.namespace = namespace.toLowerCase();
        this.key = key.toLowerCase();
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public static NamespacedKey fromString(String string) {
        int i = string.indexOf(':');
        return i < 0 ? minecraft(string) : new NamespacedKey(string.substring(0, i), string.substring(i + 1));
    }

    public String getKey() { return key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
