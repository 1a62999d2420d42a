// Stand-in for Paper 1.21.1 (org.bukkit.block.data.BlockData).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
