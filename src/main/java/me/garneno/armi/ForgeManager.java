/*
 * Turns a tagged smithing table into a weapon forge, whose inventory screen upgrades and repairs
 * guns defined by GunManager. Placing the tagged item spawns a tagged TextDisplay hologram above
 * the block and records it in activeForges by block location; breaking a smithing table removes
 * it, and a repeating task draws particles over every recorded forge. Right-clicking a smithing
 * table with a tagged hologram above it opens a 54-slot screen with input slot 10, material slot
 * 12 and result slot 16. Clicks on those slots recompute a preview in slot 16 one tick later, and
 * clicking slot 16 builds the real item and uses up the materials. Closing the screen hands slots
 * 10 and 12 back to the player.
 */
package me.garneno.armi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ForgeManager implements Listener {

    /**
     * Marker on the forge item; onBlockPlace only checks that the key is present, so the stored
     * byte value does not matter.
     */
    public static final NamespacedKey FORGE_BLOCK_KEY = new NamespacedKey("weaponmaker", "is_forge");
    /**
     * Marker on hologram entities; because activeForges lives only in memory, this tag is how
     * holograms are found again in loadExistingForges, onInteract and removeHologram.
     */
    public static final NamespacedKey FORGE_HOLOGRAM_KEY = new NamespacedKey("weaponmaker", "forge_hologram");

    private final GunManager gunManager;
    private final MiniMessage mm = MiniMessage.miniMessage();
    /**
     * Keys are block corner locations, not the hologram position; filled on placement, by
     * loadExistingForges and lazily by onInteract, and read by the particle task.
     */
    private final Map<Location, TextDisplay> activeForges = new HashMap<>();

    public ForgeManager(GunManager gunManager) {
        this.gunManager = gunManager;
    }

    /**
     * Each call builds a fresh stack; only the FORGE_BLOCK_KEY byte makes it a forge, while the
     * name and lore are display only.
     */
    public ItemStack getForgeItem() {
        ItemStack item = new ItemStack(Material.SMITHING_TABLE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(mm.deserialize("<gradient:gold:yellow><bold>WEAPON FORGE</bold></gradient>").decoration(TextDecoration.ITALIC, false));
        
        List<Component> lore = new ArrayList<>();
        lore.add(mm.deserialize("<gray>Usa questa stazione per riparare"));
        lore.add(mm.deserialize("<gray>e potenziare le tue armi."));
        meta.lore(lore);
        
        meta.getPersistentDataContainer().set(FORGE_BLOCK_KEY, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        // Plain smithing tables carry no marker and are placed normally without a hologram.
        if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(FORGE_BLOCK_KEY, PersistentDataType.BYTE)) {
            // Without weaponmaker.admin the placement is cancelled, so no block and no hologram
            // appear.
            if (!event.getPlayer().hasPermission("weaponmaker.admin")) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(WeaponMaker.getInstance().getLanguageManager().getMessage("no_permission"));
                return;
            }
            Block block = event.getBlockPlaced();
            // 0.5 centres the hologram on the block's X and Z, and 1.3 lifts it above the top
            // face; removeHologram and onInteract search around this same offset.
            Location loc = block.getLocation().add(0.5, 1.3, 0.5);
            
            // Create the floating TextDisplay
            TextDisplay display = block.getWorld().spawn(loc, TextDisplay.class);
            display.text(mm.deserialize("<b><gradient:#FF9C00:#FFF900>ᴡᴇᴀᴘᴏɴ ꜰᴏʀɢᴇ</gradient></b>"));
            // CENTER billboarding turns the text to face each viewer.
            display.setBillboard(Display.Billboard.CENTER);
            display.getPersistentDataContainer().set(FORGE_HOLOGRAM_KEY, PersistentDataType.BYTE, (byte) 1);
            
            // Stored under the unshifted block location, the same key that onBlockBreak and
            // onInteract pass in.
            activeForges.put(block.getLocation(), display);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // Runs for any smithing table; when nothing is registered and no tagged display is nearby,
        // removeHologram does nothing.
        if (block.getType() == Material.SMITHING_TABLE) {
            removeHologram(block.getLocation());
        }
    }

    private void removeHologram(Location loc) {
        // Returns null when the location was never recorded, for example after a restart before
        // loadExistingForges ran.
        TextDisplay display = activeForges.remove(loc);
        if (display != null) display.remove();
        
        // Cleanup search for any stray displays near the block
        loc.getWorld().getNearbyEntities(loc.clone().add(0.5, 1.3, 0.5), 0.5, 0.5, 0.5)
            .forEach(e -> {
                if (e instanceof TextDisplay td && td.getPersistentDataContainer().has(FORGE_HOLOGRAM_KEY, PersistentDataType.BYTE)) {
                    td.remove();
                }
            });
    }

    /**
     * Rebuilds the map from tagged holograms in every world's current entity list. Example: a
     * hologram at y 65.3 minus 1 gives 64.3, and getBlock floors this to the forge block at y 64.
     */
    public void loadExistingForges() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (e instanceof TextDisplay td && td.getPersistentDataContainer().has(FORGE_HOLOGRAM_KEY, PersistentDataType.BYTE)) {
                    activeForges.put(td.getLocation().subtract(0, 1, 0).getBlock().getLocation(), td); // L'ologramma sta 1.3 sopra il blocco
                }
            }
        }
    }

    /**
     * Repeats every 2 ticks from the first tick; each call schedules its own task.
     */
    public void startParticleTask() {
        Bukkit.getScheduler().runTaskTimer(WeaponMaker.getInstance(), () -> {
            for (Location loc : activeForges.keySet()) {
                // Entries whose block is no longer a smithing table are skipped but stay in the
                // map.
                if (loc.getBlock().getType() != Material.SMITHING_TABLE) continue;

                // Particles circling above the block
                double time = System.currentTimeMillis() / 1000.0;
                double x = Math.cos(time * 2) * 0.4;
                double z = Math.sin(time * 2) * 0.4;
                
                // Count 1 with zero spread and speed keeps the particle at the computed point.
                loc.getWorld().spawnParticle(Particle.FLAME, loc.clone().add(0.5 + x, 1.1, 0.5 + z), 1, 0, 0, 0, 0);
                // Negated offsets put the second particle directly opposite the first, so the two
                // orbit half a turn apart, 1.1 above the block.
                loc.getWorld().spawnParticle(Particle.WITCH, loc.clone().add(0.5 - x, 1.1, 0.5 - z), 1, 0, 0, 0, 0);
            }
        }, 0L, 2L);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Left clicks and clicks in the air are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        Block block = event.getClickedBlock();
        if (block == null) return;

        boolean isForge = block.getType() == Material.SMITHING_TABLE;
        if (!isForge) return; // Only opens if it is a smithing table

        // Even if not in activeForges map, check if it has a nearby hologram
        isForge = false;
        for (Entity e : block.getWorld().getNearbyEntities(block.getLocation().add(0.5, 1.3, 0.5), 0.5, 0.5, 0.5)) {
            if (e instanceof TextDisplay td && td.getPersistentDataContainer().has(FORGE_HOLOGRAM_KEY, PersistentDataType.BYTE)) {
                 isForge = true;
                 // Registers holograms not yet in the map so their particles start, without
                 // replacing an existing entry.
                 activeForges.putIfAbsent(block.getLocation(), td);
                 break;
            }
        }

        if (isForge) {
            openForgeGUI(event.getPlayer());
            // Cancelling keeps the vanilla smithing screen from opening over the forge screen.
            event.setCancelled(true);
        }
    }

    public void openForgeGUI(Player player) {
        // A new ForgeHolder per opening lets the click and close handlers recognise this
        // inventory; 54 slots is six rows.
        Inventory inv = Bukkit.createInventory(new ForgeHolder(), 54, 
            mm.deserialize("<b><gradient:#FF8D00:#FFF500:#FF8D00>ᴡᴇᴀᴘᴏɴ ꜰᴏʀɢᴇ</gradient></b>"));

        // Aesthetics
        ItemStack bg = createIcon(Material.GRAY_STAINED_GLASS_PANE, " ");
        ItemStack border = createIcon(Material.BLACK_STAINED_GLASS_PANE, " ");
        
        // Row 0, row 5 and columns 0 and 8 get black panes and the inner slots get gray; slot 10,
        // at row 1 column 1, would be gray. Icons set below then overwrite slots 4, 11, 13–15, 19,
        // 21, 25 and 31.
        for (int i = 0; i < 54; i++) {
            // Slots 10, 12 and 16 stay empty so items can be placed there and the result can show
            // up.
            if (i == 10 || i == 12 || i == 16) continue; // Functional slots
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) inv.setItem(i, border);
            else inv.setItem(i, bg);
        }

        // Anvil center
        inv.setItem(4, createIcon(Material.ANVIL, "<yellow><bold>Stazione di Lavoro", 
            "<gray>Metti l'oggetto da migliorare a sinistra,", 
            "<gray>il materiale richiesto al centro,", 
            "<gray>e ritira il risultato a destra."));

        // Labels and Arrows
        inv.setItem(11, createIcon(Material.LIME_STAINED_GLASS_PANE, "<green><b>⇨</b>"));
        // Slots 11 and 13–15 are arrows leading from input to material to result along row 1.
        inv.setItem(13, createIcon(Material.LIME_STAINED_GLASS_PANE, "<green><b>⇨</b>"));
        inv.setItem(14, createIcon(Material.LIME_STAINED_GLASS_PANE, "<green><b>⇨</b>"));
        inv.setItem(15, createIcon(Material.LIME_STAINED_GLASS_PANE, "<green><b>⇨</b>"));
        
        inv.setItem(19, createIcon(Material.PAPER, "<aqua>Slot Input", "<gray>Inserisci l'arma o", "<gray>l'oggetto base qui."));
        inv.setItem(21, createIcon(Material.PAPER, "<yellow>Slot Materiale", "<gray>Inserisci i materiali", "<gray>per l'upgrade/riparazione."));
        inv.setItem(25, createIcon(Material.PAPER, "<green>Slot Risultato", "<gray>Ritira qui l'arma", "<gray>potenziata o riparata."));

        // onInventoryClick turns a click here into the preview for whatever sits in slot 10.
        inv.setItem(31, createIcon(Material.ENDER_EYE, "<light_purple>Anteprima Potenziamenti", "<gray>Clicca per vedere tutti i", "<gray>potenziamenti possibili per quest'arma."));

        player.openInventory(inv);
    }

    /**
     * A null material falls back to BARRIER; italics are switched off so names and lore do not
     * show in the default italic style, and lore is set only when lines are given.
     */
    private ItemStack createIcon(Material mat, String name, String... loreLines) {
        ItemStack item = new ItemStack(mat != null ? mat : Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        // Meta can be null, as for AIR, in which case the bare stack is returned.
        if (meta != null) {
            meta.displayName(mm.deserialize(name).decoration(TextDecoration.ITALIC, false));
            if (loreLines.length > 0) {
                List<Component> lore = new ArrayList<>();
                for (String line : loreLines) lore.add(mm.deserialize(line).decoration(TextDecoration.ITALIC, false));
                meta.lore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The preview screen is read-only: every click is cancelled, and raw slot 49, the back
        // arrow, reopens the main forge screen.
        if (event.getInventory().getHolder() instanceof ForgePreviewHolder) {
            event.setCancelled(true);
            if (event.getRawSlot() == 49) openForgeGUI((Player) event.getWhoClicked());
            return;
        }

        if (!(event.getInventory().getHolder() instanceof ForgeHolder)) return;

        // Raw slots 0–53 are the forge screen; 54 and above are the player's own inventory.
        int slot = event.getRawSlot();

        // Cancelled so the eye icon cannot be taken.
        if (slot == 31) {
            event.setCancelled(true);
            openForgePreview((Player) event.getWhoClicked(), event.getInventory().getItem(10));
            return;
        }

        // Logic for input/material slots
        if (slot == 10 || slot == 12 || slot >= event.getView().getTopInventory().getSize()) {
             // Contents change only after the event finishes, so the result is recomputed one tick
             // later.
             Bukkit.getScheduler().runTaskLater(WeaponMaker.getInstance(), () -> {
                 updateForgeResult(event.getInventory());
             }, 1L);
             return;
        }

        // Result slot
        if (slot == 16) {
            handleClaimResult((Player) event.getWhoClicked(), event.getInventory(), event.isShiftClick());
        }
        
        // Block everything else not involved
        event.setCancelled(true);
    }

    /**
     * A stack already known to findGun starts the chain after itself; otherwise the first gun
     * whose base stack is similar to the input, or whose upgradeFrom names its material, starts
     * it.
     */
    public void openForgePreview(Player player, ItemStack input) {
        if (input == null || input.getType() == Material.AIR) {
            player.sendMessage(mm.deserialize("<red>Devi inserire un'arma o un oggetto base nello slot di input per vedere le anteprime."));
            return;
        }

        GunData firstGun = null;
        GunData old = gunManager.findGun(input);
        
        if (old != null) {
            firstGun = old;
        } else {
            // Search by base item if not already a WeaponMaker gun
            for (GunData g : gunManager.getGuns().values()) {
                if ((g.baseItemStack() != null && input.isSimilar(g.baseItemStack())) ||
                    (g.upgradeFrom() != null && g.upgradeFrom().equalsIgnoreCase(input.getType().name()))) {
                    firstGun = g;
                    break;
                }
            }
        }

        if (firstGun == null) {
            player.sendMessage(mm.deserialize("<red>Nessun potenziamento trovato per questo oggetto."));
            return;
        }

        Inventory inv = Bukkit.createInventory(new ForgePreviewHolder(), 54, 
            mm.deserialize("<b><gradient:#FF8D00:#FFF500:#FF8D00>Anteprima Potenziamenti</gradient></b>"));

        List<GunData> chain = new ArrayList<>();
        // For an existing gun the chain holds only later steps; a raw item's chain starts with the
        // gun it turns into.
        if (old == null) chain.add(firstGun); // A raw item first becomes the gun itself
        GunData current = firstGun;
        // Follows upgradeResultId links until null, NONE in any case, an unknown id, or a gun
        // already in the chain, which ends cyclic setups. Example: input gun A with A to B to C to
        // NONE gives chain [B, C].
        while (current != null && current.upgradeResultId() != null && !current.upgradeResultId().equalsIgnoreCase("NONE")) {
            GunData next = gunManager.getGuns().get(current.upgradeResultId());
            if (next == null || chain.contains(next)) break;
            chain.add(next);
            current = next;
        }

        // Reached when the input gun has no further upgrade.
        if (chain.isEmpty()) {
            player.sendMessage(mm.deserialize("<red>Nessun potenziamento successivo trovato."));
            return;
        }

        // Three rows of seven inner slots, 21 in all; longer chains are cut off.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        for (int i = 0; i < Math.min(chain.size(), slots.length); i++) {
            GunData gun = chain.get(i);
            ItemStack display = gunManager.createGun(gun.id());
            
            ItemMeta meta = display.getItemMeta();
            // Guns without lore get a new list; the three lines below go in front of the gun's own
            // lore.
            List<Component> lore = meta.lore();
            if (lore == null) lore = new ArrayList<>();
            
            // The level is the 1-based chain position, and the cost shown is the one stored on the
            // target gun, the same fields updateForgeResult checks.
            lore.add(0, mm.deserialize("<gold><bold>Livello " + (i + 1)));
            lore.add(1, mm.deserialize("<gray>Costo: <green>" + gun.upgradeCostAmount() + "x " + gun.upgradeCostItem()));
            lore.add(2, mm.deserialize(" "));
            meta.lore(lore);
            display.setItemMeta(meta);
            
            inv.setItem(slots[i], display);
        }

        // Slot 49 is the back button handled in onInventoryClick.
        inv.setItem(49, createIcon(Material.ARROW, "<red>Torna Indietro"));
        player.openInventory(inv);
    }

    /**
     * Sets only slot 16, trying an upgrade first, then a repair, then a status icon; the item put
     * there is a preview that handleClaimResult rebuilds.
     */
    private void updateForgeResult(Inventory inv) {
        ItemStack input = inv.getItem(10);
        ItemStack resource = inv.getItem(12);

        if (input == null || input.getType() == Material.AIR) {
            inv.setItem(16, null);
            return;
        }

        GunData gun = gunManager.findGun(input);
        
        // 1. Try Upgrade (custom guns, or raw base items)
        GunData upgradeData = null;
        // The target comes from the input gun's upgradeResultId, and the material is checked
        // against the target's cost fields.
        if (gun != null && gun.upgradeResultId() != null && !gun.upgradeResultId().equalsIgnoreCase("NONE")) {
            GunData potential = gunManager.getGuns().get(gun.upgradeResultId());
            if (potential != null) {
                boolean costMatch = false;
                if (resource != null) {
                    // An exact cost stack is matched with isSimilar, which ignores amount, plus an
                    // amount check; otherwise the cost name goes through matchMaterial. Example:
                    // cost 3 IRON_INGOT with 5 ingots in slot 12 matches, with 2 it does not.
                    if (potential.upgradeCostItemStack() != null) {
                        ItemStack req = potential.upgradeCostItemStack();
                        if (resource.isSimilar(req) && resource.getAmount() >= potential.upgradeCostAmount()) costMatch = true;
                    } else {
                        // An unknown material name yields null, which no stack type equals, so the
                        // cost never matches.
                        Material costMat = Material.matchMaterial(potential.upgradeCostItem());
                        if (resource.getType() == costMat && resource.getAmount() >= potential.upgradeCostAmount()) costMatch = true;
                    }
                }
                if (costMatch) upgradeData = potential;
            }
        } else if (gun == null) {
            // Try finding by base item (Raw item upgrade)
            for (GunData g : gunManager.getGuns().values()) {
                boolean baseMatch = false;
                if (g.baseItemStack() != null && input.isSimilar(g.baseItemStack())) baseMatch = true;
                else if (g.upgradeFrom() != null && g.upgradeFrom().equalsIgnoreCase(input.getType().name())) baseMatch = true;
                
                if (baseMatch) {
                    boolean costMatch = false;
                    if (resource != null) {
                        if (g.upgradeCostItemStack() != null) {
                            ItemStack req = g.upgradeCostItemStack();
                            if (resource.isSimilar(req) && resource.getAmount() >= g.upgradeCostAmount()) costMatch = true;
                        } else {
                            Material costMat = Material.matchMaterial(g.upgradeCostItem());
                            if (resource.getType() == costMat && resource.getAmount() >= g.upgradeCostAmount()) costMatch = true;
                        }
                    }
                    if (costMatch) {
                        upgradeData = g;
                        break;
                    }
                }
            }
        }

        if (upgradeData != null) {
            ItemStack result = gunManager.createGun(upgradeData.id());
            ItemMeta resMeta = result.getItemMeta();
            
            // Preserve name and enchants unless the upgrade defines a base item stack
            ItemMeta oldMeta = input.getItemMeta();
            // When the upgrade has its own base stack, the new gun keeps its own name and
            // enchants; otherwise the input's custom name and enchants carry over, with level
            // limits ignored.
            if (upgradeData.baseItemStack() == null) {
                if (oldMeta.hasDisplayName()) {
                    resMeta.displayName(oldMeta.displayName());
                }
                oldMeta.getEnchants().forEach((e, l) -> resMeta.addEnchant(e, l, true));
            }
            
            // Copy custom tags
            oldMeta.getPersistentDataContainer().copyTo(resMeta.getPersistentDataContainer(), true);
            resMeta.getPersistentDataContainer().set(WeaponMaker.GUN_ID_KEY, PersistentDataType.STRING, upgradeData.id());
            
            List<Component> lore = new ArrayList<>();
            // The ⚡ line is the marker handleClaimResult looks for to tell an upgrade preview from
            // a repair.
            lore.add(mm.deserialize("<gold><bold>⚡ POTENZIAMENTO PRONTO ⚡"));
            lore.add(mm.deserialize("<gray>Risultato: <white>" + upgradeData.name()));
            lore.add(mm.deserialize("<gray>Costo: <green>" + upgradeData.upgradeCostAmount() + "x " + upgradeData.upgradeCostItem()));
            resMeta.lore(lore);
            result.setItemMeta(resMeta);
            inv.setItem(16, result);
            return;
        }

        // A non-gun input gets here when no raw-item upgrade had its cost met, base matches with
        // too little material included.
        if (gun == null) {
            inv.setItem(16, createIcon(Material.BARRIER, "<red>Oggetto non valido", "<gray>Questo oggetto non può essere", "<gray>usato qui."));
            return;
        }

        // 2. Try Repair (Only for WeaponMaker guns with materials in center)
        if (gun != null && gun.useDurability()) {
            // A missing durability key counts as 0, meaning fully worn.
            int currentDur = input.getItemMeta().getPersistentDataContainer().getOrDefault(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER, 0);
            if (currentDur < gun.maxDurability()) {
                Material req = Material.matchMaterial(gun.repairItem());
                // Any amount of repair material is accepted; the preview shows one unit's repair,
                // capped at max. Example: max 100, current 70, repairAmount 20 gives 90.
                if (resource != null && resource.getType() == req) {
                    ItemStack result = input.clone();
                    ItemMeta meta = result.getItemMeta();
                    int newDur = Math.min(gun.maxDurability(), currentDur + gun.repairAmount());
                    meta.getPersistentDataContainer().set(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER, newDur);
                    result.setItemMeta(meta);
                    // The regenerated lore is then replaced with preview text; the claim restores
                    // the input's name and lore.
                    gunManager.updateItemLore(result, gun);
                    
                    ItemMeta resMeta = result.getItemMeta();
                    resMeta.displayName(mm.deserialize("<green>Riparazione Pronta!"));
                    List<Component> lore = new ArrayList<>();
                    lore.add(mm.deserialize("<gray>Nuova Integrità: <green>" + newDur + "/" + gun.maxDurability()));
                    resMeta.lore(lore);
                    result.setItemMeta(resMeta);
                    inv.setItem(16, result);
                    return;
                }
            }
        }

        // 3. UX Logic: If there is an item but no valid upgrade/repair
        boolean canUpgrade = gun != null && gun.upgradeResultId() != null && !gun.upgradeResultId().isEmpty() && !gun.upgradeResultId().equalsIgnoreCase("NONE");
        
        // A gun with no upgrade path that cannot be repaired now, including one already at full
        // durability, shows the max-upgrade star; other cases show the insufficient-resources
        // barrier.
        if (!canUpgrade && gun != null) {
            inv.setItem(16, createIcon(Material.NETHER_STAR, "<aqua>UPGRADE MASSIMO", "<gray>Questa arma ha raggiunto il", "<gray>livello massimo di potenziamento."));
        } else {
            inv.setItem(16, createIcon(Material.BARRIER, "<red>Risorse Insufficienti", "<gray>Controlla i materiali richiesti."));
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Slot 16 only ever holds a preview, so just slots 10 and 12 are returned to the player.
        if (!(event.getInventory().getHolder() instanceof ForgeHolder)) return;
        
        Inventory inv = event.getInventory();
        Player player = (Player) event.getPlayer();
        
        ItemStack input = inv.getItem(10);
        ItemStack resource = inv.getItem(12);
        
        if (input != null && input.getType() != Material.AIR) {
            // addItem returns the stacks that did not fit, and these are dropped at the player's
            // feet.
            player.getInventory().addItem(input).values().forEach(is -> player.getWorld().dropItem(player.getLocation(), is));
        }
        if (resource != null && resource.getType() != Material.AIR) {
            player.getInventory().addItem(resource).values().forEach(is -> player.getWorld().dropItem(player.getLocation(), is));
        }
        
        // Clearing after the return leaves nothing in the closed inventory.
        inv.setItem(10, null);
        inv.setItem(12, null);
        inv.setItem(16, null);
    }

    /**
     * Barrier and nether star are status icons and are ignored. The target is worked out again
     * from the input, because the preview's name and lore are placeholders.
     */
    private void handleClaimResult(Player player, Inventory inv, boolean isShiftClick) {
        ItemStack result = inv.getItem(16);
        if (result == null || result.getType() == Material.AIR || result.getType() == Material.BARRIER || result.getType() == Material.NETHER_STAR) return;

        ItemStack input = inv.getItem(10);
        ItemStack resource = inv.getItem(12);
        
        GunData oldGun = gunManager.findGun(input);
        GunData upgradeData = null;

        if (oldGun != null && oldGun.upgradeResultId() != null && !oldGun.upgradeResultId().equalsIgnoreCase("NONE")) {
            upgradeData = gunManager.getGuns().get(oldGun.upgradeResultId());
        } else if (oldGun == null) {
            // For raw items this takes the first base match without checking the cost again.
            for (GunData g : gunManager.getGuns().values()) {
                boolean baseMatch = false;
                if (g.baseItemStack() != null && input.isSimilar(g.baseItemStack())) baseMatch = true;
                else if (g.upgradeFrom() != null && g.upgradeFrom().equalsIgnoreCase(input.getType().name())) baseMatch = true;
                if (baseMatch) {
                    upgradeData = g;
                    break;
                }
            }
        }

        // Used up from slot 12 below; 1 unless one of the branches changes it.
        int cost = 1; 
        ItemStack finalItem = result.clone();

        // The upgrade preview marks itself with a ⚡ line in its lore
        List<Component> resultLore = result.getItemMeta().lore();
        // Each lore line is serialized back to MiniMessage to look for the ⚡ marker; repair
        // previews lack it and go to the repair branch.
        boolean isUpgradeResult = resultLore != null && resultLore.stream().anyMatch(line -> mm.serialize(line).contains("⚡"));

        // For an upgrade the cost is the target's amount, and the lore starts from the input's and
        // is regenerated for the target.
        if (upgradeData != null && isUpgradeResult) {
            cost = upgradeData.upgradeCostAmount();
            // Set proper name from the upgrade data
            ItemMeta meta = finalItem.getItemMeta();
            meta.lore(input.getItemMeta().lore()); // Start from the input's lore, not the preview's
            meta.displayName(mm.deserialize(upgradeData.name()).decoration(TextDecoration.ITALIC, false));
            finalItem.setItemMeta(meta);
            gunManager.updateItemLore(finalItem, upgradeData);
        } else if (oldGun != null) {
            // Units needed are rounded up. Example: max 100, current 35, repairAmount 20 gives
            // needed 65 and 65/20 = 3.25, so 4 units; shift-click takes min(stack, 4), a plain
            // click takes 1, and durability is then capped, 35 + 4*20 = 115 becoming 100.
            int currentDur = input.getItemMeta().getPersistentDataContainer().getOrDefault(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER, 0);
            int needed = oldGun.maxDurability() - currentDur;
            int unitsNeeded = (int) Math.ceil((double) needed / oldGun.repairAmount());
            cost = isShiftClick ? Math.min(resource.getAmount(), unitsNeeded) : 1;
            
            int newDur = Math.min(oldGun.maxDurability(), currentDur + (cost * oldGun.repairAmount()));
            ItemMeta meta = finalItem.getItemMeta();
            meta.getPersistentDataContainer().set(WeaponMaker.DURABILITY_KEY, PersistentDataType.INTEGER, newDur);
            // The preview's name and lore are replaced by the input's before updateItemLore
            // regenerates them.
            meta.displayName(input.getItemMeta().displayName());
            meta.lore(input.getItemMeta().lore());
            finalItem.setItemMeta(meta);
            gunManager.updateItemLore(finalItem, oldGun);
        }

        // Subtract resources
        if (resource != null) {
            // Removes cost units; a stack holding cost units or fewer is cleared. The input is
            // always used up.
            if (resource.getAmount() > cost) resource.setAmount(resource.getAmount() - cost);
            else inv.setItem(12, null);
        }
        inv.setItem(10, null);
        inv.setItem(16, null);

        // Items that do not fit in the player's inventory are dropped at their feet.
        player.getInventory().addItem(finalItem).values().forEach(is -> player.getWorld().dropItem(player.getLocation(), is));
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.LAVA, player.getLocation().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.1);
        
        // With slot 10 now empty, this clears the result slot.
        updateForgeResult(inv);
    }

    /**
     * Marker holder checked with instanceof; it keeps no inventory, so getInventory returns null.
     */
    public static class ForgePreviewHolder implements InventoryHolder {
        @Override
        public Inventory getInventory() { return null; }
    }

    /**
     * Same kind of marker for the main forge screen, used by the click and close handlers.
     */
    public static class ForgeHolder implements InventoryHolder {
        @Override
        public Inventory getInventory() { return null; }
    }
}
