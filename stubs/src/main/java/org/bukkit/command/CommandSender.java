// Stand-in for Paper 1.21.1 (org.bukkit.command.CommandSender).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    @Override void sendMessage(Component message);

    String getName();

    boolean isOp();

    boolean hasPermission(String permission);
}
