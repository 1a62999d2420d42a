// Stand-in for WorldGuard (com.sk89q.worldguard.LocalPlayer).
package com.sk89q.worldguard;

public class LocalPlayer {
    private final String name;

    public LocalPlayer(String name) { this.name = name; }

    public String getName() { return name; }
}
