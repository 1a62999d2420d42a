// Stand-in for Paper 1.21.1 (org.bukkit.event.Cancellable).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
