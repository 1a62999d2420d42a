// Stand-in for Paper 1.21.1 (org.bukkit.plugin.Plugin).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/**
 * Paper's Plugin declares many more methods.
 */
public interface Plugin {
    String getName();
    boolean isEnabled();
    File getDataFolder();
    Logger getLogger();
}
