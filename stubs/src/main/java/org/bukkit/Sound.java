// Stand-in for Paper 1.21.1 (org.bukkit.Sound): the one WeaponMaker uses; other sounds are played by name.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_USE
}
