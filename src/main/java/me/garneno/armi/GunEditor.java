/*
 * Runs a chest-menu editor for guns: a main menu of gun icons, then paged menus that list each
 * gun's properties with the values saved in guns.yml. Each menu's state (the gun ids, or the gun
 * id, page and property list) lives in its InventoryHolder, and onInventoryClick reads it to route
 * each click. Item properties are set from the cursor item and boolean values toggle. Any other
 * value is asked for in chat: the click stores a pending entry for the player, and onChat consumes
 * it on the chat thread and schedules the change and the reopened menu back on the main thread.
 * Changes go through the weaponmaker command's executor, or through GunManager.updateField for the
 * editor-only fields in EDITOR_FIELDS.
 */
package me.garneno.armi;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GunEditor implements Listener {

    /**
     * Properties per page fill the top five rows of the 54-slot menu; the bottom row holds
     * navigation (45 previous, 49 back, 53 next), so no property ever sits in slots 45 to 53.
     */
    private static final int PAGE_SIZE = 45;

    // Nome in /wm edit -> chiave in guns.yml, quando differiscono
    private static final Map<String, String> YAML_KEYS = Map.of(
            "firerate", "fire_rate", "cmd", "custom_model_data", "bullets", "bullets_per_shot",
            "upgrade_result", "upgrade_result_id", "halo_scale", "halo_thickness", "halo_rgb", "halo_rgb_speed",
            "halo_particle", "halo_particle_count", "halo_type", "halo_particle_type",
            "destructive_jumpy", "destructive_jump_y", "super_hammer_jumpy", "super_hammer_jump_y");

    // Campi senza nome in /wm edit: chiave in guns.yml -> campo di GunData
    private static final Map<String, String> EDITOR_FIELDS = new LinkedHashMap<>();
    static {
        // A LinkedHashMap keeps insertion order, so these fields appear in this order after the
        // /wm edit properties. The three keys ending in _item_stack are edited with the cursor
        // item rather than through chat.
        EDITOR_FIELDS.put("show_in_editor", "showInEditor");
        EDITOR_FIELDS.put("durability_per_shot", "durabilityPerShot");
        EDITOR_FIELDS.put("upgrade_from", "upgradeFrom");
        EDITOR_FIELDS.put("base_item_stack", "baseItemStack");
        EDITOR_FIELDS.put("upgrade_cost_item_stack", "upgradeCostItemStack");
        EDITOR_FIELDS.put("reload_item_stack", "reloadItemStack");
    }

    private final GunManager gunManager;
    private final LanguageManager lm;
    private final MiniMessage mm = MiniMessage.miniMessage();

    // Giocatore -> {id arma, proprietà, pagina} in attesa del valore in chat (letta anche dal thread della chat)
    private final Map<UUID, String[]> pendingInput = new ConcurrentHashMap<>();

    public GunEditor(GunManager gunManager, LanguageManager lm) {
        this.gunManager = gunManager;
        this.lm = lm;
    }

    /**
     * Ids are sorted alphabetically and capped at 54, the chest size, so slot i holds ids.get(i)
     * and a click maps straight back to its id.
     */
    public void openMainMenu(Player player) {
        List<String> ids = gunManager.getGuns().values().stream()
                .filter(GunData::showInEditor).map(GunData::id).sorted().limit(54).toList();
        MainMenuHolder holder = new MainMenuHolder(ids);
        Inventory inv = Bukkit.createInventory(holder, 54, lm.getMessage("editor_main_title"));
        for (int i = 0; i < ids.size(); i++) inv.setItem(i, gunManager.createGun(ids.get(i)));
        player.openInventory(inv);
    }

    public void openGunEditMenu(Player player, String id) {
        openGunEditMenu(player, id, 0);
    }

    private void openGunEditMenu(Player player, String id, int page) {
        // The property list is rebuilt on each open, page flips included, and stored in the
        // holder. fill and onInventoryClick both index it as page * 45 + slot, so slot 3 on page 1
        // is property 48.
        EditMenuHolder holder = new EditMenuHolder(id, page, properties(player, id));
        Inventory inv = Bukkit.createInventory(holder, 54, lm.getMessage("editor_edit_title", Map.of("id", id)));
        fill(inv, holder);
        player.openInventory(inv);
    }

    // Le proprietà di /wm edit (dal suo completamento, senza alias doppi) e poi i campi propri dell'editor
    private List<String> properties(Player player, String id) {
        // The list is borrowed from the weaponmaker command's tab completion for "wm edit <id> "
        // with an empty last word; the cast requires that command's executor to be a GunCommand.
        PluginCommand cmd = WeaponMaker.getInstance().getCommand("weaponmaker");
        List<String> props = new ArrayList<>();
        for (String prop : ((GunCommand) cmd.getExecutor()).onTabComplete(player, cmd, "wm", new String[]{"edit", id, ""})) {
            // Names that map to the same guns.yml key count as one. If the completer offers both
            // firerate and fire_rate, only whichever comes first is kept.
            String key = yamlKey(prop);
            if (props.stream().noneMatch(p -> yamlKey(p).equals(key))) props.add(prop);
        }
        // Editor-only fields always come after the command's properties, so they land on the last
        // page or pages.
        props.addAll(EDITOR_FIELDS.keySet());
        return props;
    }

    private static String yamlKey(String prop) {
        // A name missing from YAML_KEYS is already a guns.yml key and passes through unchanged:
        // cmd becomes custom_model_data, while show_in_editor stays show_in_editor.
        return YAML_KEYS.getOrDefault(prop, prop);
    }

    // I valori mostrati e cambiati sono quelli salvati in guns.yml
    private ConfigurationSection savedGun(String id) {
        // The file is read afresh on every call, so the menu shows what is saved on disk rather
        // than GunManager's in-memory copy. getConfigurationSection gives null when guns.<id> is
        // not a section.
        File file = new File(WeaponMaker.getInstance().getDataFolder(), "guns.yml");
        return YamlConfiguration.loadConfiguration(file).getConfigurationSection("guns." + id);
    }

    private void fill(Inventory inv, EditMenuHolder holder) {
        // Clearing first lets fill redraw the open inventory in place after each edit, with no
        // need to reopen it.
        inv.clear();
        ConfigurationSection saved = savedGun(holder.id);
        List<String> props = holder.props;
        // The loop stops after 45 slots or at the end of the list. With 50 properties, page 0
        // shows indexes 0 to 44 and page 1 shows 45 to 49 in slots 0 to 4.
        for (int slot = 0; slot < PAGE_SIZE && holder.page * PAGE_SIZE + slot < props.size(); slot++) {
            String prop = props.get(holder.page * PAGE_SIZE + slot);
            Object value = saved.get(yamlKey(prop));
            ItemStack icon;
            String hint;
            // The icon and hint follow the saved value's type: an item property shows a copy of
            // the stored stack, or a barrier when none is stored; a boolean shows a lime or red
            // pane; a number shows paper; anything else shows a name tag.
            if (prop.endsWith("_item_stack")) {
                icon = value instanceof ItemStack stack ? stack.clone() : new ItemStack(Material.BARRIER);
                hint = "editor_hint_item";
            } else if (value instanceof Boolean b) {
                icon = new ItemStack(b ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE);
                hint = "editor_hint_toggle";
            } else {
                icon = new ItemStack(value instanceof Number ? Material.PAPER : Material.NAME_TAG);
                hint = "editor_hint_chat";
            }
            // A stored stack is shown by its material name, and a missing value is shown as "-".
            String shown = value instanceof ItemStack stack ? stack.getType().name() : String.valueOf(value == null ? "-" : value);
            inv.setItem(slot, icon(icon, Component.text(prop, NamedTextColor.YELLOW),
                    Component.text("Valore: ", NamedTextColor.GRAY).append(Component.text(shown, NamedTextColor.WHITE)),
                    lm.getMessage(hint)));
        }
        // Back is always drawn. Next appears only while items remain: with 50 properties, page 0
        // gets it because 45 < 50, and page 1 does not because 90 ≥ 50.
        inv.setItem(49, icon(new ItemStack(Material.ARROW), lm.getMessage("editor_back")));
        if (holder.page > 0) inv.setItem(45, icon(new ItemStack(Material.ARROW), lm.getMessage("editor_prev_page")));
        if ((holder.page + 1) * PAGE_SIZE < props.size()) inv.setItem(53, icon(new ItemStack(Material.ARROW), lm.getMessage("editor_next_page")));
    }

    /**
     * The given stack is changed and returned. Italic is switched off because the client renders
     * custom item names and lore in italics by default.
     */
    private ItemStack icon(ItemStack item, Component name, Component... lore) {
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name.decoration(TextDecoration.ITALIC, false));
        List<Component> lines = new ArrayList<>();
        for (Component line : lore) lines.add(line.decoration(TextDecoration.ITALIC, false));
        meta.lore(lines);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // Only inventories whose holder is one of the two menu holder types are handled, and that
        // holder carries all the state the click needs.
        if (!(holder instanceof MainMenuHolder) && !(holder instanceof EditMenuHolder)) return;
        // Raw slots below the top inventory's size are menu slots; higher ones belong to the
        // player's inventory.
        int slot = event.getRawSlot();
        // Gli slot del giocatore restano liberi (per prendere un oggetto sul cursore); il menu no, e nemmeno
        // shift e doppio clic, che sposterebbero oggetti dentro il menu o fuori da esso
        if (slot >= event.getView().getTopInventory().getSize() && !event.isShiftClick()
                && event.getAction() != InventoryAction.COLLECT_TO_CURSOR) return;
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();

        if (holder instanceof MainMenuHolder main) {
            // A click on an empty menu slot, or a shift-click from the player's inventory (slot 54
            // or more), fails this test and does nothing.
            if (slot < main.ids.size()) openGunEditMenu(player, main.ids.get(slot));
            return;
        }
        EditMenuHolder edit = (EditMenuHolder) holder;
        GunData gun = gunManager.getGuns().get(edit.id);
        // If the gun has been removed since the menu opened, any click falls back to the main
        // menu.
        if (gun == null || slot == 49) {
            openMainMenu(player);
            return;
        }
        if (slot == 45 || slot == 53) {
            // An arrow slot may be empty when no arrow was drawn, so the target page is checked
            // again: on page 0, slot 45 gives page -1, which is rejected.
            int page = edit.page + (slot == 53 ? 1 : -1);
            if (page >= 0 && page * PAGE_SIZE < edit.props.size()) openGunEditMenu(player, edit.id, page);
            return;
        }
        int index = edit.page * PAGE_SIZE + slot;
        // This drops clicks on the rest of the bottom row, on the player's inventory and on empty
        // slots past the end of the list.
        if (slot >= PAGE_SIZE || index >= edit.props.size()) return;
        String prop = edit.props.get(index);
        String field = EDITOR_FIELDS.get(prop);

        if (prop.endsWith("_item_stack")) {
            // Oggetto sul cursore: ne salva una copia; cursore vuoto: svuota il campo
            ItemStack cursor = event.getCursor();
            // The event is cancelled, so the cursor keeps its item. A copy is stored with amount
            // 1, and an empty or air cursor stores null to clear the field.
            ItemStack stored = cursor == null || cursor.getType().isAir() ? null : cursor.clone();
            if (stored != null) stored.setAmount(1);
            gunManager.updateGun(edit.id, GunManager.updateField(gun, field, stored));
            player.sendMessage(lm.getMessage(stored != null ? "editor_item_set" : "editor_item_cleared", Map.of("prop", prop)));
            // The icon is redrawn from guns.yml, so it shows the value updateGun saved.
            fill(event.getInventory(), edit);
            return;
        }
        // The value is read again from guns.yml instead of from the icon, so the toggle flips the
        // value that is currently saved.
        Object value = savedGun(edit.id).get(yamlKey(prop));
        if (value instanceof Boolean b) {
            // The opposite value goes through apply as text, so a saved true is sent as "false".
            apply(player, edit.id, prop, String.valueOf(!b));
            fill(event.getInventory(), edit);
            return;
        }
        // The page is kept as text so the menu can be reopened on the same page after the answer.
        // A second prompt before the player answers replaces the first.
        pendingInput.put(player.getUniqueId(), new String[]{edit.id, prop, String.valueOf(edit.page)});
        // The menu is closed so the player can type the answer in chat.
        player.closeInventory();
        // The current value is escaped because LanguageManager substitutes placeholders before
        // MiniMessage parsing; unescaped tags inside the value would be rendered.
        player.sendMessage(lm.getMessage("editor_prompt", Map.of("prop", prop, "value", mm.escapeTags(String.valueOf(value)))));
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        // Using remove rather than get makes each prompt consume exactly one chat message. The
        // concurrent map lets this thread take the entry while clicks write on the main thread.
        String[] pending = pendingInput.remove(event.getPlayer().getUniqueId());
        if (pending == null) return;
        // Cancelling keeps the answer from being sent to chat.
        event.setCancelled(true);
        String text = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
        Player player = event.getPlayer();
        // La chat è asincrona: la modifica avviene sul thread principale
        Bukkit.getScheduler().runTask(WeaponMaker.getInstance(), () -> {
            // The word annulla, in any case, cancels without applying anything; the menu is still
            // reopened.
            if (text.equalsIgnoreCase("annulla")) player.sendMessage(lm.getMessage("editor_cancelled"));
            else apply(player, pending[0], pending[1], text);
            // The menu reopens only if the gun still exists, on the page saved in pending[2].
            if (gunManager.getGuns().containsKey(pending[0])) openGunEditMenu(player, pending[0], Integer.parseInt(pending[2]));
        });
    }

    // Applica un valore come /wm edit, oppure con updateField per i campi che /wm edit non conosce
    private void apply(Player player, String id, String prop, String value) {
        String field = EDITOR_FIELDS.get(prop);
        // A property without an editor field is run through the weaponmaker command's executor as
        // if the player had typed /wm edit <id> <prop> <value>, so that command parses the value.
        if (field == null) {
            PluginCommand cmd = WeaponMaker.getInstance().getCommand("weaponmaker");
            cmd.getExecutor().onCommand(player, cmd, "wm", new String[]{"edit", id, prop, value});
            return;
        }
        try {
            // show_in_editor reads any text other than "true" (in any case) as false.
            // durability_per_shot must be an integer, otherwise the catch sends edit_error and
            // nothing is stored. Other fields keep the raw text.
            Object parsed = switch (prop) {
                case "show_in_editor" -> Boolean.parseBoolean(value);
                case "durability_per_shot" -> Integer.parseInt(value);
                default -> value;
            };
            gunManager.updateGun(id, GunManager.updateField(gunManager.getGuns().get(id), field, parsed));
            player.sendMessage(lm.getMessage("edit_success", Map.of("prop", prop, "id", id)));
        } catch (NumberFormatException e) {
            player.sendMessage(lm.getMessage("edit_error", Map.of("prop", prop)));
        }
    }

    /**
     * This holder only recognises the main menu and carries the id in each slot; its getInventory
     * returns null.
     */
    public static class MainMenuHolder implements InventoryHolder {
        private final List<String> ids;

        MainMenuHolder(List<String> ids) { this.ids = ids; }

        @Override
        public Inventory getInventory() { return null; }
    }

    /**
     * This holder carries the gun id, page and property list of one edit menu for fill and
     * onInventoryClick. A new holder is made on each open, page changes included.
     */
    public static class EditMenuHolder implements InventoryHolder {
        private final String id;
        private final int page;
        private final List<String> props;

        EditMenuHolder(String id, int page, List<String> props) {
            this.id = id;
            this.page = page;
            this.props = props;
        }

        @Override
        public Inventory getInventory() { return null; }
    }
}
