// Stand-in for a Paper server: a console server that loads WorldGuard's stand-in and the plug-in jars, reads
// actions from standard input one a line (README lists them), runs the ticks and prints what happens as text.
package paperstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {
    private final Server server;
    private final World world;
    private final List<File> jars;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { server.print("[Console] " + message); }
        @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean isOp() { return true; }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    public ConsoleServer(File folder, Consumer<String> out, List<File> jars) {
        this.server = new Server(folder, out);
        this.world = server.getWorlds().get(0);
        this.jars = jars;
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer s = new ConsoleServer(new File("."), System.out::println, Arrays.stream(args).map(File::new).toList());
        s.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) s.run(line);
        s.stop();
    }

    /** Carica e abilita WorldGuard e poi i plug-in, nell'ordine. */
    public void start() throws Exception {
        enable(new WorldGuardPlugin(), "WorldGuard", Map.of());
        // Jars load in argument order, and only main, name, commands and their aliases are read
        // from plugin.yml; Paper also orders plug-ins by their declared dependencies.
        for (File jar : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = new Yaml().load(in);
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
            enable(plugin, (String) yml.get("name"), commands);
        }
    }

    private void enable(JavaPlugin plugin, String name, Map<String, Map<String, Object>> commands) {
        plugin.init(server, name);
        server.getPluginManager().addPlugin(plugin);
        commands.forEach((cmd, info) -> {
            Object aliases = info == null ? null : info.get("aliases");
            List<String> list = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : aliases == null ? List.of() : List.of(String.valueOf(aliases));
            server.getPluginManager().addCommand(new PluginCommand(cmd, list, plugin));
        });
        server.print("[" + name + "] Enabling " + name);
        // Only a RuntimeException is caught here, and the plug-in is still added to the list;
        // Paper catches any Throwable thrown while enabling a plug-in.
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            server.print("[" + name + "] Error enabling " + name + ": " + e);
            e.printStackTrace();
        }
        plugins.add(plugin);
    }

    /** Disabilita i plug-in in ordine inverso. */
    public void stop() {
        Collections.reverse(plugins);
        for (JavaPlugin p : plugins) {
            p.setEnabled(false);
            server.getPluginManager().forget(p);
        }
        plugins.clear();
    }

    public void tick() {
        server.getScheduler().tick();
        world.tick();
    }

    /** Esegue un'azione della console. */
    public void run(String line) throws Exception {
        if (line.isBlank() || line.strip().startsWith("#")) return;
        line = line.replaceFirst("^\\s+", "");
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            command(console, line.substring(1));
            return;
        }
        String[] a = line.split(" +");
        Player p = server.getPlayerExact(a[0]);
        if (p != null && a.length > 1) {
            playerAction(p, a, line.substring(a[0].length()).replaceFirst("^\\s+", ""));
            return;
        }
        switch (a[0]) {
            case "join" -> {
                server.addPlayer(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
                server.print(a[1] + " joined the game");
            }
            case "give" -> {
                Player target = server.getPlayerExact(a[1]);
                target.getInventory().addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1));
                server.print("Gave " + (a.length > 3 ? a[3] : "1") + " " + a[2].toUpperCase() + " to " + target.getName());
            }
            case "spawn" -> {
                Entity e = world.spawnEntity(loc(a, 2), EntityType.valueOf(a[1].toUpperCase()));
                server.print("Spawned #" + e.getEntityId() + " " + e.getType());
            }
            case "setblock" -> loc(a, 1).getBlock().setType(Material.valueOf(a[4].toUpperCase()));
            case "block" -> server.print("block " + a[1] + " " + a[2] + " " + a[3] + ": " + loc(a, 1).getBlock().getType());
            case "region" -> {
                int[] c = Arrays.stream(a, 2, 8).mapToInt(Integer::parseInt).toArray();
                Set<String> members = Set.of(Arrays.copyOfRange(a, 8, a.length));
                WorldGuard.getInstance().getPlatform().getRegionContainer()
                        .addRegion(new RegionContainer.Cuboid(a[1], c[0], c[1], c[2], c[3], c[4], c[5], members));
                server.print("Region " + a[1] + " defined");
            }
            case "entities" -> world.getEntities().forEach(e -> server.print(describe(e)));
            case "effects" -> {
                Map<String, Integer> effects = world.takeEffects();
                if (effects.isEmpty()) server.print("no effects");
                effects.forEach((k, v) -> server.print(k + " x" + v));
            }
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick();
            }
            case "reload" -> {
                stop();
                start();
                server.print("Reload complete.");
            }
            default -> server.print("Unknown action: " + line);
        }
    }

    private void playerAction(Player p, String[] a, String rest) {
        if (rest.startsWith("/")) {
            command(p, rest.substring(1));
            return;
        }
        switch (a[1]) {
            case "tab" -> {
                String[] parts = rest.substring(4).replaceFirst("^ */", "").split(" ", -1);
                PluginCommand cmd = server.getPluginManager().getCommand(parts[0]);
                String[] args = Arrays.copyOfRange(parts, 1, parts.length);
                String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
                List<String> found = cmd == null || args.length == 0 ? List.of() : cmd.tabComplete(p, parts[0], args).stream()
                        .filter(s -> s.toLowerCase().startsWith(last)).toList();
                server.print("completions: " + String.join(", ", found));
            }
            case "slot" -> p.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
            case "rightclick", "leftclick" -> interact(p, a[1].equals("rightclick"), a.length > 4 ? loc(a, 2).getBlock() : null);
            case "use" -> {
                int ticks = Integer.parseInt(a[2]);
                for (int t = 0; t < ticks; t++) {
                    if (t % 4 == 0) interact(p, true, null);
                    tick();
                }
            }
            case "place" -> {
                ItemStack hand = p.getInventory().getItemInMainHand();
                Block block = loc(a, 2).getBlock();
                if (!hand.getType().isBlock() || hand.getType().isAir()) {
                    server.print("nothing to place");
                    return;
                }
                Material before = block.getType();
                block.setType(hand.getType());
                BlockPlaceEvent event = new BlockPlaceEvent(block, hand, p);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) block.setType(before);
                else hand.setAmount(hand.getAmount() - 1);
                if (hand.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
            }
            case "break" -> {
                Block block = loc(a, 2).getBlock();
                BlockBreakEvent event = new BlockBreakEvent(block, p);
                Bukkit.getPluginManager().callEvent(event);
                // The block just turns to air, with no drops; Paper also drops its items when the
                // event allows drops.
                if (!event.isCancelled()) block.setType(Material.AIR);
            }
            case "click" -> click(p, Integer.parseInt(a[2]), a.length < 4 ? InventoryAction.SWAP_WITH_CURSOR
                    : a[3].equals("shift") ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.COLLECT_TO_CURSOR);
            case "close" -> p.closeInventory();
            case "chat" -> {
                // The chat event runs on the console's own thread here; Paper fires it
                // asynchronously.
                AsyncChatEvent event = new AsyncChatEvent(p, Component.text(rest.substring(4).strip()));
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) Bukkit.broadcast(Component.text("<" + p.getName() + "> ").append(event.message()));
            }
            case "tp" -> p.teleport(new Location(world, d(a[2]), d(a[3]), d(a[4]),
                    a.length > 6 ? (float) d(a[5]) : p.getLocation().getYaw(), a.length > 6 ? (float) d(a[6]) : p.getLocation().getPitch()));
            case "inv" -> {
                printSlots(p.getInventory());
                server.print("cursor: " + describe(p.getItemOnCursor()));
            }
            case "view" -> {
                Inventory top = p.getOpenInventory().getTopInventory();
                server.print("title: " + plain(top.title()));
                printSlots(top);
            }
            default -> server.print("Unknown action: " + a[1]);
        }
    }

    private void printSlots(Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it != null) server.print("slot " + i + ": " + describe(it));
        }
    }

    private void command(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" +");
        PluginCommand cmd = server.getPluginManager().getCommand(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            server.print("[" + cmd.getPlugin().getName() + "] Exception executing command '" + commandLine + "': " + e);
            e.printStackTrace();
        }
    }

    private void interact(Player p, boolean right, Block block) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        Action action = right ? (block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK)
                : (block == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK);
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(p, action, hand.getType().isAir() ? null : hand, block));
    }

    private void click(Player p, int raw, InventoryAction action) {
        InventoryView view = p.getOpenInventory();
        int topSize = view.getTopInventory().getSize();
        Inventory inv = raw < topSize ? view.getTopInventory() : view.getBottomInventory();
        Inventory other = raw < topSize ? view.getBottomInventory() : view.getTopInventory();
        int slot = raw < topSize ? raw : (raw - topSize < 27 ? raw - topSize + 9 : raw - topSize - 27);
        InventoryClickEvent event = new InventoryClickEvent(view, raw, action);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        ItemStack old = inv.getItem(slot);
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            // Shift: la pila passa nell'altro inventario, il resto torna nello slot
            inv.setItem(slot, null);
            if (old != null) other.addItem(old).values().forEach(rest -> inv.setItem(slot, rest));
        } else if (action == InventoryAction.COLLECT_TO_CURSOR) {
            // Doppio clic: raccoglie sul cursore le pile simili di entrambi gli inventari
            ItemStack cursor = p.getItemOnCursor();
            for (Inventory from : List.of(view.getTopInventory(), view.getBottomInventory())) {
                for (int i = 0; i < from.getSize() && cursor.getAmount() < cursor.getMaxStackSize(); i++) {
                    ItemStack s = from.getItem(i);
                    if (s == null || !s.isSimilar(cursor)) continue;
                    int moved = Math.min(s.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
                    cursor.setAmount(cursor.getAmount() + moved);
                    s.setAmount(s.getAmount() - moved);
                    if (s.getAmount() <= 0) from.setItem(i, null);
                }
            }
        } else {
            inv.setItem(slot, p.getItemOnCursor());
            p.setItemOnCursor(old);
        }
    }

    private Location loc(String[] a, int from) {
        return new Location(world, d(a[from]), d(a[from + 1]), d(a[from + 2]));
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    static String describe(ItemStack it) {
        if (it == null || it.getType().isAir()) return "empty";
        StringBuilder sb = new StringBuilder(it.getAmount() + " " + it.getType());
        ItemMeta meta = it.getItemMeta();
        if (meta.hasDisplayName()) sb.append(" \"").append(plain(meta.displayName())).append('"');
        if (meta.hasLore()) sb.append(" lore=[").append(meta.lore().stream().map(ConsoleServer::plain).collect(Collectors.joining(" | "))).append(']');
        if (meta.hasCustomModelData()) sb.append(" cmd=").append(meta.getCustomModelData());
        if (meta.hasEnchants()) sb.append(" enchants=").append(meta.getEnchants());
        if (!meta.getPersistentDataContainer().isEmpty()) sb.append(" data=").append(meta.getPersistentDataContainer());
        return sb.toString();
    }

    private String describe(Entity e) {
        StringBuilder sb = new StringBuilder("#" + e.getEntityId() + " " + e.getType());
        if (e instanceof Player p) sb.append(' ').append(p.getName());
        sb.append(" at ").append(e.getLocation());
        if (e instanceof LivingEntity le) sb.append(" health=").append(le.getHealth());
        if (e.getVelocity().lengthSquared() > 0) sb.append(" velocity=").append(e.getVelocity());
        if (e.isGlowing()) sb.append(" glowing");
        if (e instanceof Player p) {
            Team team = server.getScoreboardManager().getMainScoreboard().getEntryTeam(p.getName());
            if (team != null) sb.append(" team=").append(team.getName()).append(" color=").append(team.getColor().name());
        }
        if (e instanceof LivingEntity le && !le.getActivePotionEffects().isEmpty()) sb.append(" effects=").append(le.getActivePotionEffects());
        if (e instanceof TextDisplay td) sb.append(" text=\"").append(plain(td.text())).append('"');
        if (e instanceof Item item) sb.append(" item=").append(describe(item.getItemStack()));
        if (e instanceof FallingBlock fb) sb.append(" block=").append(fb.getBlockData().getMaterial());
        if (e instanceof EvokerFangs f && f.getOwner() != null) sb.append(" owner=").append(f.getOwner().getName());
        if (!e.getPersistentDataContainer().isEmpty()) sb.append(" data=").append(e.getPersistentDataContainer());
        return sb.toString();
    }
}
