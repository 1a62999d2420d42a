// Stand-in for Paper 1.21.1 (org.bukkit.event.EventPriority).
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
