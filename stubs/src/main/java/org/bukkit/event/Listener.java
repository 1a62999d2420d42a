// Stand-in for Paper 1.21.1 (org.bukkit.event.Listener).
package org.bukkit.event;

public interface Listener {
}
