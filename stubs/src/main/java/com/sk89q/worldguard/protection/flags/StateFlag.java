// Stand-in for WorldGuard (com.sk89q.worldguard.protection.flags.StateFlag).
package com.sk89q.worldguard.protection.flags;

public class StateFlag {
    private final String name;

    /**
     * The default is ignored; WorldGuard's StateFlag stores it.
     */
    public StateFlag(String name, boolean def) { this.name = name; }

    public String getName() { return name; }
}
