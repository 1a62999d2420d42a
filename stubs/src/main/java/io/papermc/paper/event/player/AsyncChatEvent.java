// Stand-in for Paper 1.21.1 (io.papermc.paper.event.player.AsyncChatEvent): what a player types in chat.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/**
 * Holds only the player and the message, without Paper's viewers, renderer or signed message.
 */
public class AsyncChatEvent extends CancellableEvent {
    private final Player player;
    private Component message;

    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public Component message() { return message; }
    public void message(Component message) { this.message = message; }
}
