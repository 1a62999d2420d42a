// Stand-in for Paper 1.21.1 (org.bukkit.event.Event).
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
