// Stand-in for WorldGuard (com.sk89q.worldguard.protection.flags.Flags).
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    public static final StateFlag BLOCK_BREAK = new StateFlag("block-break", false);

    private Flags() {}
}
