// Stand-in for Paper 1.21.1 (org.bukkit.plugin.PluginManager): the plug-ins, their commands, and
// @EventHandler dispatch by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    /**
     * No check that the plugin is enabled; Bukkit throws IllegalPluginAccessException for a
     * disabled one.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also registers non-public @EventHandler methods
        // declared by the listener's class.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, m, info));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[" + h.plugin().getName() + "] Errore nell'evento " + event.getEventName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // --- lato server ---

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public void addCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(), command);
    }

    public PluginCommand getCommand(String label) { return commands.get(label.toLowerCase()); }

    /** Toglie un plug-in disabilitato: ascoltatori, comandi e task. */
    public void forget(Plugin plugin) {
        handlers.removeIf(h -> h.plugin() == plugin);
        commands.values().removeIf(c -> c.getPlugin() == plugin);
        plugins.remove(plugin.getName());
        server.getScheduler().cancelTasks(plugin);
    }
}
