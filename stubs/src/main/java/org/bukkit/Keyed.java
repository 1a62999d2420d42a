// Stand-in for Paper 1.21.1 (org.bukkit.Keyed).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
