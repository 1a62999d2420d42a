/*
 * Implements the admin command that creates, edits, clones, deletes, binds and hands out weapon
 * definitions held by GunManager, plus a nested set of team actions handled through TeamManager,
 * and supplies tab completion for both. onCommand checks one permission, lowercases the first
 * argument and dispatches on it. Most branches check the argument count and whether the gun
 * exists, build an updated GunData through GunManager.updateField and store it with updateGun. The
 * edithand and editorhand branches resolve the gun in the player's main hand and then call
 * onCommand again with rewritten arguments. Tab completion follows the same argument positions,
 * and getPropertySuggestions supplies value hints for edit properties.
 */
package me.garneno.armi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as both command executor and tab completer, so one instance serves command handling and
 * suggestions over the same GunManager.
 */
public class GunCommand implements CommandExecutor, TabCompleter {

    /**
     * Source of all gun definitions; every branch that reads, creates or changes a gun goes
     * through it, and ids are lowercased before lookup in most branches.
     */
    private final GunManager gunManager;
    /**
     * Shared MiniMessage helper, used both to parse fixed markup replies and to serialize item
     * display names back to markup text before they are stored as gun names.
     */
    private final MiniMessage mm = MiniMessage.miniMessage();

    /**
     * Takes the GunManager used by every branch; besides it and the MiniMessage helper the
     * instance keeps no state between commands.
     */
    public GunCommand(GunManager gunManager) {
        this.gunManager = gunManager;
    }

    /**
     * Handles every subcommand and returns true on every path, including the recursive calls, so
     * the server never falls back to the usage text for this command. A first argument that
     * matches no case falls through the switch and ends with no reply.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The language manager is fetched once per call and used for the localized replies below;
        // several branches instead send fixed text with legacy section-sign colour codes.
        LanguageManager lm = WeaponMaker.getInstance().getLanguageManager();

        // Single permission gate for every subcommand, team actions included; nothing further down
        // checks any other permission.
        if (!sender.hasPermission("weaponmaker.admin")) {
            sender.sendMessage(lm.getMessage("no_permission"));
            return true;
        }

        // With no arguments the command only prints the help lines from the language file, in this
        // fixed order, and stops.
        if (args.length == 0) {
            sender.sendMessage(lm.getMessage("help_header"));
            sender.sendMessage(lm.getMessage("help_line_give"));
            sender.sendMessage(lm.getMessage("help_line_create"));
            sender.sendMessage(lm.getMessage("help_line_bind"));
            sender.sendMessage(lm.getMessage("help_line_unbind"));
            sender.sendMessage(lm.getMessage("help_line_edit"));
            sender.sendMessage(lm.getMessage("help_line_editor"));
            sender.sendMessage(lm.getMessage("help_line_forge"));
            sender.sendMessage(lm.getMessage("help_line_delete"));
            sender.sendMessage(lm.getMessage("help_line_info"));
            sender.sendMessage(lm.getMessage("help_line_reload"));
            sender.sendMessage(mm.deserialize("<gradient:green:aqua>By Orbitforge</gradient>"));
            return true;
        }

        // Only the subcommand is lowercased here; each branch lowercases its own id arguments,
        // except give, which passes the gun id as typed.
        String sub = args[0].toLowerCase();

        switch (sub) {
            // Reloads the plugin configuration, then the language texts, then the gun definitions,
            // and only then reports success; nothing is caught here, so an exception in any step
            // ends the command before the message.
            case "reload": {
                WeaponMaker.getInstance().reloadConfig();
                WeaponMaker.getInstance().getLanguageManager().load();
                gunManager.loadGuns();
                sender.sendMessage(lm.getMessage("reload_success"));
                return true;
            }
            // A second argument naming an existing gun opens that gun's edit menu; a missing or
            // unknown id falls back to the main editor menu without an error. The editorhand
            // branch reaches this case through recursion with the held gun's id.
            case "editor": {
                if (sender instanceof Player p) {
                    if (args.length >= 2) {
                        String id = args[1].toLowerCase();
                        if (gunManager.getGuns().containsKey(id)) {
                            WeaponMaker.getInstance().getGunEditor().openGunEditMenu(p, id);
                            return true;
                        }
                    }
                    WeaponMaker.getInstance().getGunEditor().openMainMenu(p);
                    return true;
                }
                sender.sendMessage(lm.getMessage("only_players"));
                return true;
            }
            // Puts the forge item into the sender's own inventory; console senders get the
            // players-only reply instead.
            case "forge": {
                if (sender instanceof Player p) {
                    ItemStack forgeItem = WeaponMaker.getInstance().getForgeManager().getForgeItem();
                    p.getInventory().addItem(forgeItem);
                    sender.sendMessage(lm.getMessage("prefix").append(mm.deserialize("<green>Hai ricevuto la Weapon Forge!")));
                    return true;
                }
                sender.sendMessage(lm.getMessage("only_players"));
                return true;
            }
            // Rejects an id that already exists, so create never overwrites a definition; the id
            // is stored lowercased, e.g. "/weaponmaker create Rifle" adds "rifle".
            case "create": {
                if (args.length < 2) {
                    sender.sendMessage(lm.getMessage("create_syntax"));
                    return true;
                }
                String id = args[1].toLowerCase();
                if (gunManager.getGuns().containsKey(id)) {
                    sender.sendMessage(lm.getMessage("already_exists", Map.of("id", id)));
                    return true;
                }
                gunManager.addGun(id);
                sender.sendMessage(lm.getMessage("create_success", Map.of("id", id)));
                return true;
            }
            // Deletion needs an existing lowercased id; removeGun is called only after that check
            // passes.
            case "delete": {
                if (args.length < 2) {
                    sender.sendMessage(lm.getMessage("delete_syntax"));
                    return true;
                }
                String id = args[1].toLowerCase();
                if (!gunManager.getGuns().containsKey(id)) {
                    sender.sendMessage(lm.getMessage("not_found", Map.of("id", id)));
                    return true;
                }
                gunManager.removeGun(id);
                sender.sendMessage(lm.getMessage("delete_success", Map.of("id", id)));
                return true;
            }
            // Both ids are lowercased; the source must exist and the target must be free before
            // cloneGun runs, so a clone never replaces another gun.
            case "clone": {
                if (args.length < 3) {
                    sender.sendMessage("§cUsa: /weaponmaker clone <id_originale> <nuovo_id>");
                    return true;
                }
                String oldId = args[1].toLowerCase();
                String newId = args[2].toLowerCase();
                if (!gunManager.getGuns().containsKey(oldId)) {
                    sender.sendMessage(lm.getMessage("not_found", Map.of("id", oldId)));
                    return true;
                }
                if (gunManager.getGuns().containsKey(newId)) {
                    sender.sendMessage("§cUn'arma con l'ID '" + newId + "' esiste già!");
                    return true;
                }
                gunManager.cloneGun(oldId, newId);
                sender.sendMessage("§aArma '" + oldId + "' clonata con successo in '" + newId + "'!");
                return true;
            }
            // Finds the gun behind the held item with findGun, which returns null for an
            // unrecognized item, and then reuses the edit branch rather than repeating its logic.
            case "edithand": {
                if (sender instanceof Player p) {
                    if (args.length < 3) {
                        sender.sendMessage("§cUsa: /weaponmaker edithand <prop> <valore>");
                        return true;
                    }
                    ItemStack item = p.getInventory().getItemInMainHand();
                    GunData found = gunManager.findGun(item);
                    if (found == null) {
                        p.sendMessage("§cDevi avere in mano un'arma valida (o con bind attivo)!");
                        return true;
                    }
                    // Rebuilds the arguments into the edit branch's layout. Example: "edithand
                    // damage 12" while holding gun "pistol" becomes ["edit", "pistol", "damage",
                    // "12"], since every argument from index 1 onward is appended after the two
                    // new entries.
                    String[] newArgs = Stream.concat(Stream.of("edit", found.id()), Arrays.stream(args, 1, args.length)).toArray(String[]::new);
                    // The recursive call passes the permission check again and then applies every
                    // edit-branch rule, including the upgrade-chain lock.
                    return onCommand(sender, command, label, newArgs);
                }
                sender.sendMessage(lm.getMessage("only_players"));
                return true;
            }
            // Same hand lookup as edithand, then forwards as "editor <id>", so the edit menu for
            // the held gun opens directly.
            case "editorhand": {
                if (sender instanceof Player p) {
                    ItemStack item = p.getInventory().getItemInMainHand();
                    GunData found = gunManager.findGun(item);
                    if (found == null) {
                        p.sendMessage("§cDevi avere in mano un'arma valida (o con bind attivo)!");
                        return true;
                    }
                    String[] newArgs = new String[]{"editor", found.id()};
                    return onCommand(sender, command, label, newArgs);
                }
                sender.sendMessage(lm.getMessage("only_players"));
                return true;
            }
            // Adds a gun id to the allowed_chain_edits list in the configuration, which lets the
            // edit branch change a gun that belongs to an upgrade chain; the clickable line sent
            // by the edit branch runs this subcommand.
            case "allowchainedit": {
                if (args.length < 2) {
                    sender.sendMessage("§cUsa: /weaponmaker allowchainedit <id>");
                    return true;
                }
                String id = args[1].toLowerCase();
                if (!gunManager.getGuns().containsKey(id)) {
                    sender.sendMessage(lm.getMessage("not_found", Map.of("id", id)));
                    return true;
                }
                List<String> allowed = WeaponMaker.getInstance().getConfig().getStringList("allowed_chain_edits");
                // Only a new id is appended and saved, so repeating the command adds no
                // duplicates; the success reply is sent in both cases.
                if (!allowed.contains(id)) {
                    allowed.add(id);
                    WeaponMaker.getInstance().getConfig().set("allowed_chain_edits", allowed);
                    WeaponMaker.getInstance().saveConfig();
                }
                sender.sendMessage("§a[WeaponMaker] Modifiche permanentemente sbloccate per l'arma '" + id + "'!");
                return true;
            }
            // Changes one property of a stored gun and needs at least four arguments, as in "edit
            // <id> <prop> <value>".
            case "edit": {
                if (args.length < 4) {
                    sender.sendMessage(lm.getMessage("edit_syntax"));
                    return true;
                }
                String id = args[1].toLowerCase();
                if (!gunManager.getGuns().containsKey(id)) {
                    sender.sendMessage(lm.getMessage("not_found", Map.of("id", id)));
                    return true;
                }
                // A gun whose upgradeFrom names another stored gun counts as a later step of an
                // upgrade chain and is locked below; a gun whose upgradeFrom names no stored gun,
                // such as the start of a chain, can be edited freely.
                GunData data = gunManager.getGuns().get(id);

                // Check chain-editing restrictions
                if (gunManager.getGuns().containsKey(data.upgradeFrom())) {
                    // The lock is lifted per id only by listing that id in allowed_chain_edits,
                    // which the allowchainedit subcommand writes and saves.
                    List<String> allowed = WeaponMaker.getInstance().getConfig().getStringList("allowed_chain_edits");
                    if (!allowed.contains(id)) {
                        sender.sendMessage("§cQuest'arma fa parte di una catena di upgrade e non può essere modificata direttamente!");
                        if (sender instanceof Player p) {
                            // Only players get the clickable unlock line, since a console cannot
                            // click it; clicking runs allowchainedit for this id, and the text
                            // carries section-sign codes inside a plain text component.
                            Component clickMsg = Component.text("§e[Clicca qui per sbloccare permanentemente le modifiche su quest'arma]");
                            clickMsg = clickMsg.clickEvent(ClickEvent.runCommand("/weaponmaker allowchainedit " + id));
                            clickMsg = clickMsg.hoverEvent(HoverEvent.showText(Component.text("§7Clicca per sbloccare")));
                            p.sendMessage(clickMsg);
                        }
                        return true;
                    }
                }

                // Example: "edit pistol name Big Gun" gives val "Big Gun", while "edit pistol
                // damage 12 extra" gives val "12" and ignores the extra word.
                String prop = args[2].toLowerCase();
                // Nome e messaggio di morte sono testo: tengono tutte le parole
                String val = prop.equals("name") || prop.equals("death_message") ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : args[3];
                // Every conversion failure inside the switch, such as NumberFormatException from a
                // numeric field or IllegalArgumentException from Material.valueOf on an unknown
                // name, lands in the catch below, and updateGun is then skipped so the stored gun
                // stays unchanged.
                try {
                    // Maps each edit property name to a GunData field name and converts the text
                    // value to that field's type. Some names share one field: bullets and
                    // bullets_per_shot, and both spellings of each jump-y property.
                    GunData newData = switch (prop) {
                        // A name containing & is read as legacy ampersand colour codes and
                        // re-serialized as MiniMessage markup, so both styles end up stored as
                        // MiniMessage; text without & is stored exactly as typed.
                        case "name" -> GunManager.updateField(data, "name", val.contains("&") ? mm.serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(val)) : val);
                        // The material name is uppercased to match the enum constant, so
                        // "diamond_sword" becomes DIAMOND_SWORD; an unknown name throws and
                        // reaches the catch.
                        case "material" -> GunManager.updateField(data, "material", Material.valueOf(val.toUpperCase()));
                        case "damage" -> GunManager.updateField(data, "damage", Double.parseDouble(val));
                        case "firerate" -> GunManager.updateField(data, "fireRate", Integer.parseInt(val));
                        case "cmd" -> GunManager.updateField(data, "customModelData", Integer.parseInt(val));
                        // The sound key is stored exactly as typed, with no case change, unlike
                        // the enum-like fields around it that are uppercased.
                        case "sound" -> GunManager.updateField(data, "sound", val);
                        case "type" -> GunManager.updateField(data, "type", val.toUpperCase());
                        case "bullets" -> GunManager.updateField(data, "bulletsPerShot", Integer.parseInt(val));
                        case "spread" -> GunManager.updateField(data, "spread", Double.parseDouble(val));
                        case "spread_type" -> GunManager.updateField(data, "spreadType", val.toUpperCase());
                        case "particle" -> GunManager.updateField(data, "particle", val.toUpperCase());
                        // Boolean.parseBoolean never throws: only "true" in any letter case gives
                        // true, and every other word, such as "yes" or "1", stores false.
                        case "enchanted" -> GunManager.updateField(data, "enchanted", Boolean.parseBoolean(val));
                        case "halo" -> GunManager.updateField(data, "hasHalo", Boolean.parseBoolean(val));
                        case "halo_size" -> GunManager.updateField(data, "haloSize", Double.parseDouble(val));
                        case "halo_y" -> GunManager.updateField(data, "haloY", Double.parseDouble(val));
                        case "projectile" -> GunManager.updateField(data, "projectile", val.toUpperCase());
                        case "halo_color" -> GunManager.updateField(data, "haloColor", val.toUpperCase());
                        case "projectile_block" -> GunManager.updateField(data, "projectileBlock", val.toUpperCase());
                        case "projectile_mob" -> GunManager.updateField(data, "projectileMob", val.toUpperCase());
                        case "projectile_item" -> GunManager.updateField(data, "projectileItem", val.toUpperCase());
                        case "projectile_speed" -> GunManager.updateField(data, "projectileSpeed", Double.parseDouble(val));
                        case "holding_animation" -> GunManager.updateField(data, "holdingAnimation", val.toUpperCase());
                        case "lightning_pattern" -> GunManager.updateField(data, "lightningPattern", val.toUpperCase());
                        case "lightning_origin" -> GunManager.updateField(data, "lightningOrigin", val.toUpperCase());
                        case "lightning_min_dist" -> GunManager.updateField(data, "lightningMinDist", Double.parseDouble(val));
                        case "lightning_max_dist" -> GunManager.updateField(data, "lightningMaxDist", Double.parseDouble(val));
                        case "lightning_count" -> GunManager.updateField(data, "lightningCount", Integer.parseInt(val));
                        case "destructive" -> GunManager.updateField(data, "destructive", Boolean.parseBoolean(val));
                        case "break_mode" -> GunManager.updateField(data, "breakMode", Boolean.parseBoolean(val));
                        // super_hammer is stored as lowercased text rather than parsed as a
                        // boolean, which matches the "true", "false" and "none" value hints.
                        case "super_hammer" -> GunManager.updateField(data, "superHammer", val.toLowerCase());
                        case "destructive_jumpy", "destructive_jump_y" -> GunManager.updateField(data, "destructiveJumpY", Double.parseDouble(val));
                        case "super_hammer_jumpy", "super_hammer_jump_y" -> GunManager.updateField(data, "superHammerJumpY", Double.parseDouble(val));
                        case "super_hammer_circles" -> GunManager.updateField(data, "superHammerCircles", Integer.parseInt(val));
                        case "super_hammer_delay" -> GunManager.updateField(data, "superHammerDelay", Integer.parseInt(val));
                        case "the_mace" -> GunManager.updateField(data, "theMace", Boolean.parseBoolean(val));
                        case "the_mace_distance" -> GunManager.updateField(data, "theMaceDistance", Integer.parseInt(val));
                        case "the_mace_cooldown" -> GunManager.updateField(data, "theMaceCooldown", Integer.parseInt(val));
                        case "evocator_totem" -> GunManager.updateField(data, "evocatorTotem", Boolean.parseBoolean(val));
                        case "evocator_totem_radius" -> GunManager.updateField(data, "evocatorTotemRadius", Integer.parseInt(val));
                        case "evocator_totem_cooldown" -> GunManager.updateField(data, "evocatorTotemCooldown", Integer.parseInt(val));
                        case "death_message" -> GunManager.updateField(data, "deathMessage", val);
                        case "max_ammo" -> GunManager.updateField(data, "maxAmmo", Integer.parseInt(val));
                        case "use_ammo" -> GunManager.updateField(data, "useAmmo", Boolean.parseBoolean(val));
                        case "reload_item" -> GunManager.updateField(data, "reloadItem", val.toUpperCase());
                        case "max_durability" -> GunManager.updateField(data, "maxDurability", Integer.parseInt(val));
                        case "use_durability" -> GunManager.updateField(data, "useDurability", Boolean.parseBoolean(val));
                        case "bullets_per_shot" -> GunManager.updateField(data, "bulletsPerShot", Integer.parseInt(val));
                        case "repair_item" -> GunManager.updateField(data, "repairItem", val.toUpperCase());
                        case "repair_amount" -> GunManager.updateField(data, "repairAmount", Integer.parseInt(val));
                        case "upgrade_cost_item" -> GunManager.updateField(data, "upgradeCostItem", val.toUpperCase());
                        case "upgrade_cost_amount" -> GunManager.updateField(data, "upgradeCostAmount", Integer.parseInt(val));
                        case "upgrade_result" -> GunManager.updateField(data, "upgradeResultId", val);
                        case "halo_shape" -> GunManager.updateField(data, "haloShape", val.toUpperCase());
                        case "halo_animated" -> GunManager.updateField(data, "haloAnimated", Boolean.parseBoolean(val));
                        // The halo speed is clamped to 1..50: "0" stores 1 and "80" stores 50,
                        // while a non-number still throws.
                        case "halo_speed" -> GunManager.updateField(data, "haloSpeed", Math.min(50, Math.max(1, Integer.parseInt(val))));
                        case "bullet_potion_effect" -> GunManager.updateField(data, "bulletPotionEffect", val.toUpperCase());
                        case "bullet_potion_duration" -> GunManager.updateField(data, "bulletPotionDuration", Integer.parseInt(val));
                        case "bullet_potion_amplifier" -> GunManager.updateField(data, "bulletPotionAmplifier", Integer.parseInt(val));
                        // These three names store under differently named fields: halo_scale sets
                        // haloThickness, halo_rgb sets haloRgbSpeed and halo_particle sets
                        // haloParticleCount.
                        case "halo_scale" -> GunManager.updateField(data, "haloThickness", Double.parseDouble(val));
                        case "halo_rgb" -> GunManager.updateField(data, "haloRgbSpeed", Integer.parseInt(val));
                        case "halo_particle" -> GunManager.updateField(data, "haloParticleCount", Integer.parseInt(val));
                        case "halo_type" -> GunManager.updateField(data, "haloParticleType", val.toUpperCase());
                        // Bullet speed is clamped to 0..1000 here and bullet range to 0..20000 on
                        // the next line; e.g. "-5" stores 0 and a range of "30000" stores 20000.
                        case "bullet_speed" -> GunManager.updateField(data, "bulletSpeed", Math.min(1000, Math.max(0, Integer.parseInt(val))));
                        case "bullet_range" -> GunManager.updateField(data, "bulletRange", Math.min(20000, Math.max(0, Integer.parseInt(val))));
                        case "show_default_description" -> GunManager.updateField(data, "showDefaultDescription", Boolean.parseBoolean(val));
                        // An unknown property yields null rather than throwing, which the check
                        // below turns into the invalid-property reply.
                        default -> null;
                    };
                    if (newData == null) {
                        sender.sendMessage(lm.getMessage("edit_invalid_prop"));
                        return true;
                    }
                    // The converted GunData reaches updateGun only after the conversion succeeded,
                    // so each edit changes the stored definition at most once.
                    gunManager.updateGun(id, newData);
                    sender.sendMessage(lm.getMessage("edit_success", Map.of("prop", prop, "id", id)));
                } catch (Exception e) {
                    sender.sendMessage(lm.getMessage("edit_error", Map.of("prop", prop)));
                }
                return true;
            }
            // Finds the gun by the given id or, with no id, by the player's main-hand item; a
            // console sender with no id only gets the usage line.
            case "info": {
                GunData found = null;
                if (args.length >= 2) {
                    String id = args[1].toLowerCase();
                    found = gunManager.getGuns().get(id);
                    if (found == null) {
                        sender.sendMessage(lm.getMessage("not_found", Map.of("id", id)));
                        return true;
                    }
                } else if (sender instanceof Player p) {
                    ItemStack item = p.getInventory().getItemInMainHand();
                    found = gunManager.findGun(item);
                    if (found == null) {
                        p.sendMessage(lm.getMessage("info_not_recognized"));
                        return true;
                    }
                } else {
                    sender.sendMessage(lm.getMessage("info_usage"));
                    return true;
                }
                // When the gun came from the held item, that item's own display name, serialized
                // to MiniMessage, replaces the stored name, so a renamed copy shows its custom
                // name.
                String nameToDisplay = found.name();
                if (args.length < 2 && sender instanceof Player p) {
                    ItemStack item = p.getInventory().getItemInMainHand();
                    if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                        nameToDisplay = mm.serialize(item.getItemMeta().displayName());
                    }
                }
                sender.sendMessage(lm.getMessage("info_header", Map.of("id", found.id())));
                sender.sendMessage(lm.getMessage("info_name", Map.of("name", nameToDisplay)));
                sender.sendMessage(lm.getMessage("info_damage", Map.of("damage", String.valueOf(found.damage()))));
                sender.sendMessage(lm.getMessage("info_firerate", Map.of("firerate", String.valueOf(found.fireRate()))));
                // At most one of the three checks can match a single projectile value, so extra
                // holds one suffix or none; e.g. projectile BLOCK with projectileBlock STONE gives
                // " (STONE)", and HITSCAN gives an empty string.
                String extra = (found.projectile().equals("BLOCK") ? " (" + found.projectileBlock() + ")" : "") +
                        (found.projectile().equals("MOB") ? " (" + found.projectileMob() + ")" : "") +
                        (found.projectile().equals("ITEM") ? " (" + found.projectileItem() + ")" : "");
                sender.sendMessage(lm.getMessage("info_projectile", Map.of("projectile", found.projectile(), "extra", extra, "speed", String.valueOf(found.projectileSpeed()))));
                sender.sendMessage(lm.getMessage("info_particle", Map.of("particle", found.particle())));
                // getRawMessage builds the inner status text, which is then placed into the
                // info_halo line; null is passed where the text has no placeholders.
                String haloStatus = found.hasHalo() ? lm.getRawMessage("info_halo_active", Map.of("color", found.haloColor())) : lm.getRawMessage("info_halo_inactive", null);
                sender.sendMessage(lm.getMessage("info_halo", Map.of("status", haloStatus)));
                sender.sendMessage(lm.getMessage("info_animation", Map.of("animation", found.holdingAnimation())));
                String breakStatus = found.breakMode() ? lm.getRawMessage("status_enabled", null) : lm.getRawMessage("status_disabled", null);
                sender.sendMessage(lm.getMessage("info_break_mode", Map.of("status", breakStatus)));
                sender.sendMessage(mm.deserialize("<gradient:green:aqua>By Orbitforge</gradient>"));
                return true;
            }
            // Sets only the halo shape, uppercased and not checked against the listed names; an
            // unknown gun id ends the command with no reply.
            case "halo_geometric": {
                if (args.length < 3) {
                    sender.sendMessage("Uso: /weaponmaker halo_geometric <id> <CIRCLE|DOUBLE_CIRCLE|SQUARE|TRIANGLE|PENTAGON|HEXAGON|OCTAGON|DIAMOND|STAR|CROSS|HEART|BUTTERFLY|SHIELD|INFINITY|SPIRAL|MOON|SUN|MAGIC_CIRCLE>");
                    return true;
                }
                String id = args[1].toLowerCase();
                if (!gunManager.getGuns().containsKey(id)) return true;
                gunManager.updateGun(id, GunManager.updateField(gunManager.getGuns().get(id), "haloShape", args[2].toUpperCase()));
                sender.sendMessage("§aForma halo aggiornata per " + id);
                return true;
            }
            // Turns halo animation on or off and can set its speed; as in the other shortcut
            // subcommands, an unknown id ends with no reply.
            case "halo_rotate_animate": {
                if (args.length < 3) {
                    sender.sendMessage("Uso: /weaponmaker halo_rotate_animate <id> <true|false> [velocità (1-50)]");
                    return true;
                }
                String id = args[1].toLowerCase();
                if (!gunManager.getGuns().containsKey(id)) return true;

                boolean animated = Boolean.parseBoolean(args[2]);
                // Default speed when none is given; a given speed is clamped to 1..50, so "0"
                // becomes 1 and "99" becomes 50.
                int speed = 5;
                if (args.length >= 4) {
                    try {
                        speed = Integer.parseInt(args[3]);
                        if (speed < 1) speed = 1;
                        if (speed > 50) speed = 50;
                    } catch (NumberFormatException e) {
                        sender.sendMessage("§cLa velocità deve essere un numero intero tra 1 e 50.");
                        return true;
                    }
                }

                GunData current = gunManager.getGuns().get(id);
                current = GunManager.updateField(current, "haloAnimated", animated);
                // The speed is written only when one was given or animation is being turned on.
                // Example: "halo_rotate_animate pistol false" changes only haloAnimated, though
                // the reply still shows the default 5, while "pistol true" also stores speed 5.
                if (args.length >= 4 || animated) {
                    current = GunManager.updateField(current, "haloSpeed", speed);
                }
                gunManager.updateGun(id, current);
                sender.sendMessage("§aAnimazione halo aggiornata per " + id + " (Attiva: " + animated + ", Velocità: " + speed + ")");
                return true;
            }
            // Sets the bullet effect type, duration and amplifier in one step; the effect name is
            // uppercased but not checked here.
            case "bullets_effect": {
                if (args.length < 5) {
                    sender.sendMessage("Uso: /weaponmaker bullets_effect <id> <effect_type> <duration_ticks> <amplifier>");
                    return true;
                }
                String id = args[1].toLowerCase();
                if (!gunManager.getGuns().containsKey(id)) return true;
                // Changes are chained on a local value and stored only at the end, so a bad
                // duration or amplifier number leaves the stored gun untouched even though the
                // effect name was already set on the local value.
                GunData d = gunManager.getGuns().get(id);
                d = GunManager.updateField(d, "bulletPotionEffect", args[2].toUpperCase());
                try {
                    d = GunManager.updateField(d, "bulletPotionDuration", Integer.parseInt(args[3]));
                    d = GunManager.updateField(d, "bulletPotionAmplifier", Integer.parseInt(args[4]));
                } catch (NumberFormatException e) {
                    sender.sendMessage("Uso: /weaponmaker bullets_effect <id> <effect_type> <duration_ticks> <amplifier>");
                    return true;
                }
                gunManager.updateGun(id, d);
                sender.sendMessage("§aEffetto proiettili aggiornato per " + id);
                return true;
            }
            // Gives a gun item to an online player, with the layout "give <player> <id>".
            case "give": {
                if (args.length < 3) {
                    sender.sendMessage(lm.getMessage("give_usage"));
                    return true;
                }
                // Bukkit.getPlayer also accepts a partial name of an online player, whereas the
                // team invite branch requires an exact name.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(lm.getMessage("player_not_found"));
                    return true;
                }
                // The id goes to createGun as typed, without lowercasing; a null result is
                // reported as not found.
                String id = args[2];
                ItemStack gun = gunManager.createGun(id);
                if (gun == null) {
                    sender.sendMessage(lm.getMessage("not_found", Map.of("id", id)));
                    return true;
                }
                target.getInventory().addItem(gun);
                sender.sendMessage(lm.getMessage("give_success", Map.of("id", id, "player", target.getName())));
                return true;
            }
            // Marks the item in the player's main hand as the given gun, then copies that item's
            // material, name and model data back into the stored definition.
            case "bind": {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(lm.getMessage("only_players"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(lm.getMessage("bind_usage"));
                    return true;
                }
                String id = args[1].toLowerCase();
                if (!gunManager.getGuns().containsKey(id)) {
                    sender.sendMessage(lm.getMessage("not_found", Map.of("id", id)));
                    return true;
                }
                ItemStack item = p.getInventory().getItemInMainHand();
                if (item == null || item.getType().isAir()) {
                    p.sendMessage(lm.getMessage("bind_no_item"));
                    return true;
                }
                // The gun id is written into the item's persistent data under GUN_ID_KEY; changes
                // to the meta reach the item only through setItemMeta.
                ItemMeta meta = item.getItemMeta();
                meta.getPersistentDataContainer().set(WeaponMaker.GUN_ID_KEY, PersistentDataType.STRING, id);
                item.setItemMeta(meta);

                // Sincronizza dati dell'oggetto di default con l'item fisico in mano
                GunData data = gunManager.getGuns().get(id);
                // Material, name and custom model data are taken from the held item: the name is
                // its display name as MiniMessage or, without one, the material name, so an
                // unnamed DIAMOND_SWORD gives name "DIAMOND_SWORD" and model data 0.
                if (data != null) {
                    String newName = meta.hasDisplayName() ? mm.serialize(meta.displayName()) : item.getType().name();
                    int newCmd = meta.hasCustomModelData() ? meta.getCustomModelData() : 0;

                    data = GunManager.updateField(data, "material", item.getType());
                    data = GunManager.updateField(data, "name", newName);
                    data = GunManager.updateField(data, "customModelData", newCmd);
                    gunManager.updateGun(id, data);
                }

                // applyGunData is called after updateGun, so the definition stored for this id
                // already holds the synced values when it runs.
                gunManager.applyGunData(item, id);
                p.sendMessage(lm.getMessage("bind_success", Map.of("id", id)));
                return true;
            }
            // Removes only the gun id key from the held item; name, material and all other item
            // state stay as they are.
            case "unbind": {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(lm.getMessage("only_players"));
                    return true;
                }
                ItemStack item = p.getInventory().getItemInMainHand();
                if (item == null || item.getType().isAir()) {
                    p.sendMessage(lm.getMessage("unbind_no_item"));
                    return true;
                }
                // The item must carry a string value under GUN_ID_KEY; items without meta are
                // rejected before their meta is read.
                if (!item.hasItemMeta() || !item.getItemMeta().getPersistentDataContainer().has(WeaponMaker.GUN_ID_KEY, PersistentDataType.STRING)) {
                    p.sendMessage(lm.getMessage("unbind_no_bind"));
                    return true;
                }
                ItemMeta meta = item.getItemMeta();
                meta.getPersistentDataContainer().remove(WeaponMaker.GUN_ID_KEY);
                item.setItemMeta(meta);
                p.sendMessage(lm.getMessage("unbind_success"));
                return true;
            }
            // Team actions, gated only by the admin permission at the top; with no action the help
            // lines are printed instead.
            case "teams": {
                TeamManager tm = WeaponMaker.getInstance().getTeamManager();
                if (args.length < 2) {
                    sender.sendMessage("§6--- Comandi Teams ---");
                    sender.sendMessage("§f/wm teams create <nome> §7- Crea un team (entrandoci in automatico)");
                    sender.sendMessage("§f/wm teams delete <nome> §7- Elimina un team");
                    sender.sendMessage("§f/wm teams invite <giocatore> §7- Invita un giocatore (scade in 2 min)");
                    sender.sendMessage("§f/wm teams accept §7- Accetta l'invito ricevuto");
                    sender.sendMessage("§f/wm teams decline §7- Rifiuta l'invito ricevuto");
                    sender.sendMessage("§f/wm teams add <nome> <giocatore> §7- Forza giocatore in un team");
                    sender.sendMessage("§f/wm teams remove <giocatore> §7- Forza rimozione giocatore");
                    sender.sendMessage("§f/wm teams friendlyfire <nome> <true|false> §7- Attiva/Disattiva fuoco amico");
                    sender.sendMessage("§f/wm teams color <nome> <colore/HEX> §7- Imposta colore del team");
                    sender.sendMessage("§f/wm teams glow <nome> §7- Attiva/Disattiva bagliore del team");
                    sender.sendMessage("§f/wm teams join <nome> §7- Entra in un team");
                    sender.sendMessage("§f/wm teams leave §7- Esci dal tuo team");
                    sender.sendMessage("§f/wm teams list §7- Elenca tutti i team e membri");
                    return true;
                }
                // Each action below either returns early or breaks out, and every path then
                // reaches return true.
                String action = args[1].toLowerCase();
                switch (action) {
                    case "create": {
                        if (args.length < 3) {
                            sender.sendMessage("§cUsa: /wm teams create <nome>");
                            return true;
                        }
                        String tName = args[2];
                        // A false result from createTeam is reported as the name already existing;
                        // only a player creator is added as first member, so a console sender
                        // creates an empty team.
                        if (tm.createTeam(tName)) {
                            sender.sendMessage("§a[Teams] Team '" + tName + "' creato con successo!");
                            if (sender instanceof Player p) {
                                tm.addPlayerToTeam(tName, p.getName());
                                sender.sendMessage("§a[Teams] Sei entrato automaticamente nel team '" + tName + "'!");
                            }
                        } else {
                            sender.sendMessage("§c[Teams] Il team '" + tName + "' esiste già.");
                        }
                        break;
                    }
                    case "delete": {
                        if (args.length < 3) {
                            sender.sendMessage("§cUsa: /wm teams delete <nome>");
                            return true;
                        }
                        String tName = args[2];
                        if (tm.deleteTeam(tName)) {
                            sender.sendMessage("§a[Teams] Team '" + tName + "' eliminato con successo.");
                        } else {
                            sender.sendMessage("§c[Teams] Team '" + tName + "' non trovato.");
                        }
                        break;
                    }
                    // Inviting needs the inviter to be in a team already, and the invite is always
                    // for the inviter's own team, not one named in the arguments.
                    case "invite": {
                        if (!(sender instanceof Player inviter)) {
                            sender.sendMessage("§cSolo i giocatori possono invitare ad un team.");
                            return true;
                        }
                        String tName = tm.getPlayerTeam(inviter.getName());
                        if (tName == null) {
                            sender.sendMessage("§c[Teams] Devi essere in un team per invitare qualcuno.");
                            return true;
                        }
                        if (args.length < 3) {
                            sender.sendMessage("§cUsa: /wm teams invite <giocatore>");
                            return true;
                        }
                        String pName = args[2];
                        // The invitee must match an exact online name; inviting oneself is
                        // rejected by a case-insensitive name comparison.
                        Player invitee = Bukkit.getPlayerExact(pName);
                        if (invitee == null || !invitee.isOnline()) {
                            sender.sendMessage("§c[Teams] Il giocatore '" + pName + "' non è online o non esiste.");
                            return true;
                        }
                        if (invitee.getName().equalsIgnoreCase(inviter.getName())) {
                            sender.sendMessage("§c[Teams] Non puoi invitare te stesso.");
                            return true;
                        }
                        // invitePlayer records the pending invite, and the invitee is then told
                        // how to accept or decline.
                        tm.invitePlayer(tName, inviter.getName(), invitee.getName());
                        sender.sendMessage("§a[Teams] Invito inviato con successo a " + invitee.getName() + ".");
                        invitee.sendMessage("§6[Teams] §e" + inviter.getName() + " §fti ha invitato ad unirti al team §e" + tName.toUpperCase() + "§f! Scrivi §a/wm teams accept §fo §c/wm teams decline §fper rispondere (l'invito scade in 2 minuti).");
                        
                        // The invitee name is lowercased once here and captured by the expiry task
                        // below.
                        String inviteeLower = invitee.getName().toLowerCase();
                        // The expiry task runs 2400 ticks later, 120 seconds at the normal 20
                        // ticks per second. It removes the invite only if the pending one still
                        // has the same team and inviter, so an invite already accepted or
                        // declined, or replaced by one for another team or from another inviter,
                        // is left alone.
                        Bukkit.getScheduler().runTaskLater(WeaponMaker.getInstance(), () -> {
                            TeamManager.TeamInvite invite = tm.getPendingInvite(inviteeLower);
                            if (invite != null && invite.getTeamName().equalsIgnoreCase(tName) && invite.getInviterName().equalsIgnoreCase(inviter.getName())) {
                                tm.removeInvite(inviteeLower);
                                // Both players are looked up again by exact name when the task
                                // runs, as either may have left meanwhile; offline players get no
                                // notice.
                                Player invPlayer = Bukkit.getPlayerExact(invite.getInviterName());
                                if (invPlayer != null && invPlayer.isOnline()) {
                                    invPlayer.sendMessage("§c[Teams] L'invito inviato a " + invite.getInviteeName() + " per il team '" + invite.getTeamName() + "' è scaduto.");
                                }
                                Player targetPlayer = Bukkit.getPlayerExact(invite.getInviteeName());
                                if (targetPlayer != null && targetPlayer.isOnline()) {
                                    targetPlayer.sendMessage("§c[Teams] L'invito al team '" + invite.getTeamName() + "' è scaduto.");
                                }
                            }
                        }, 2400L);
                        break;
                    }
                    // The invite is removed before joining, so a failed join still uses it up; a
                    // false result from addPlayerToTeam is reported as the team no longer
                    // existing.
                    case "accept": {
                        if (!(sender instanceof Player p)) {
                            sender.sendMessage("§cSolo i giocatori possono accettare inviti.");
                            return true;
                        }
                        TeamManager.TeamInvite invite = tm.getPendingInvite(p.getName());
                        if (invite == null) {
                            sender.sendMessage("§c[Teams] Non hai nessun invito pendente.");
                            return true;
                        }
                        String tName = invite.getTeamName();
                        tm.removeInvite(p.getName());
                        if (tm.addPlayerToTeam(tName, p.getName())) {
                            p.sendMessage("§a[Teams] Hai accettato l'invito! Sei entrato nel team '" + tName + "'.");
                            // The acceptance is broadcast server-wide, with legacy section-sign
                            // text converted into a component first.
                            Bukkit.broadcast(LegacyComponentSerializer.legacySection().deserialize("§a[Teams] Il giocatore " + p.getName() + " ha accettato l'invito al team '" + tName + "'!"));
                        } else {
                            p.sendMessage("§c[Teams] Impossibile entrare nel team. Potrebbe essere stato eliminato.");
                        }
                        break;
                    }
                    // deny is an alias of decline; the inviter is told about the refusal only
                    // while still online.
                    case "decline":
                    case "deny": {
                        if (!(sender instanceof Player p)) {
                            sender.sendMessage("§cSolo i giocatori possono rifiutare inviti.");
                            return true;
                        }
                        TeamManager.TeamInvite invite = tm.getPendingInvite(p.getName());
                        if (invite == null) {
                            sender.sendMessage("§c[Teams] Non hai nessun invito pendente.");
                            return true;
                        }
                        tm.removeInvite(p.getName());
                        p.sendMessage("§c[Teams] Hai rifiutato l'invito al team '" + invite.getTeamName() + "'.");
                        Player invPlayer = Bukkit.getPlayerExact(invite.getInviterName());
                        if (invPlayer != null && invPlayer.isOnline()) {
                            invPlayer.sendMessage("§c[Teams] Il giocatore " + p.getName() + " ha rifiutato il tuo invito.");
                        }
                        break;
                    }
                    // Forces a named player into a team without an invite; the name is used as
                    // typed and the player need not be online.
                    case "add": {
                        if (args.length < 4) {
                            sender.sendMessage("§cUsa: /wm teams add <nome> <giocatore>");
                            return true;
                        }
                        String tName = args[2];
                        String pName = args[3];
                        if (tm.addPlayerToTeam(tName, pName)) {
                            sender.sendMessage("§a[Teams] Aggiunto " + pName + " al team '" + tName + "'!");
                        } else {
                            sender.sendMessage("§c[Teams] Il team '" + tName + "' non esiste.");
                        }
                        break;
                    }
                    // removePlayerFromAnyTeam takes the name as typed; a false result is reported
                    // as the player being in no team.
                    case "remove": {
                        if (args.length < 3) {
                            sender.sendMessage("§cUsa: /wm teams remove <giocatore>");
                            return true;
                        }
                        String pName = args[2];
                        if (tm.removePlayerFromAnyTeam(pName)) {
                            sender.sendMessage("§a[Teams] Rimosso " + pName + " da ogni team.");
                        } else {
                            sender.sendMessage("§c[Teams] Il giocatore " + pName + " non è in nessun team.");
                        }
                        break;
                    }
                    // Any value other than "true" in any case turns friendly fire off, since
                    // parseBoolean never throws.
                    case "friendlyfire": {
                        if (args.length < 4) {
                            sender.sendMessage("§cUsa: /wm teams friendlyfire <nome> <true|false>");
                            return true;
                        }
                        String tName = args[2];
                        boolean ff = Boolean.parseBoolean(args[3]);
                        if (tm.setFriendlyFire(tName, ff)) {
                            sender.sendMessage("§a[Teams] Fuoco amico per '" + tName + "' impostato a: " + ff);
                        } else {
                            sender.sendMessage("§c[Teams] Il team '" + tName + "' non esiste.");
                        }
                        break;
                    }
                    // The colour text reaches setTeamColor as typed; the usage hint lists named
                    // colours and hex codes such as #FF5555.
                    case "color": {
                        if (args.length < 4) {
                            sender.sendMessage("§cUsa: /wm teams color <nome_team> <colore>");
                            sender.sendMessage("§7Colori disponibili: RED, BLUE, YELLOW, LIME, GREEN, PURPLE, MAGENTA, GOLD, AQUA, WHITE, o un codice HEX tipo #FF5555");
                            return true;
                        }
                        String tName = args[2];
                        String col = args[3];
                        if (tm.setTeamColor(tName, col)) {
                            sender.sendMessage("§a[Teams] Colore per il team '" + tName + "' impostato a: " + col);
                        } else {
                            sender.sendMessage("§c[Teams] Il team '" + tName + "' non esiste.");
                        }
                        break;
                    }
                    case "glow": {
                        if (args.length < 3) {
                            sender.sendMessage("§cUsa: /wm teams glow <nome_team>");
                            return true;
                        }
                        String tName = args[2];
                        // Glow is toggled: the current value is read and its opposite written, so
                        // running the action twice restores the start.
                        boolean currentGlow = tm.getTeamGlow(tName);
                        if (tm.setTeamGlow(tName, !currentGlow)) {
                            sender.sendMessage("§a[Teams] Glow per il team '" + tName + "' impostato a: " + (!currentGlow ? "§aATTIVO" : "§cDISATTIVO"));
                        } else {
                            sender.sendMessage("§c[Teams] Il team '" + tName + "' non esiste.");
                        }
                        break;
                    }
                    // Joins a named team directly, with no invite needed.
                    case "join": {
                        if (!(sender instanceof Player p)) {
                            sender.sendMessage("§cSolo i giocatori possono entrare in un team.");
                            return true;
                        }
                        if (args.length < 3) {
                            sender.sendMessage("§cUsa: /wm teams join <nome>");
                            return true;
                        }
                        String tName = args[2];
                        if (tm.addPlayerToTeam(tName, p.getName())) {
                            sender.sendMessage("§a[Teams] Sei entrato con successo nel team '" + tName + "'!");
                        } else {
                            sender.sendMessage("§c[Teams] Il team '" + tName + "' non esiste.");
                        }
                        break;
                    }
                    // Leaving removes the sender from whichever team holds them.
                    case "leave": {
                        if (!(sender instanceof Player p)) {
                            sender.sendMessage("§cSolo i giocatori possono uscire da un team.");
                            return true;
                        }
                        if (tm.removePlayerFromAnyTeam(p.getName())) {
                            sender.sendMessage("§a[Teams] Sei uscito dal tuo team.");
                        } else {
                            sender.sendMessage("§c[Teams] Non sei in nessun team.");
                        }
                        break;
                    }
                    // Prints each team with its colour, glow and friendly-fire state and its
                    // members joined by commas; a team with no members shows a placeholder
                    // instead.
                    case "list": {
                        sender.sendMessage("§6--- Lista dei Team ---");
                        Map<String, Set<String>> allTeams = tm.getTeams();
                        if (allTeams.isEmpty()) {
                            sender.sendMessage("§c[Teams] Nessun team registrato.");
                        } else {
                            for (Map.Entry<String, Set<String>> entry : allTeams.entrySet()) {
                                boolean ff = tm.getFriendlyFire(entry.getKey());
                                String color = tm.getTeamColor(entry.getKey());
                                boolean glow = tm.getTeamGlow(entry.getKey());
                                sender.sendMessage("§e" + entry.getKey() + " §7(Colore: §f" + color + "§7, Glow: " + (glow ? "§aSI" : "§cNO") + "§7, Fuoco amico: " + (ff ? "§aSI" : "§cNO") + "§7): " + (entry.getValue().isEmpty() ? "§8Nessun membro" : "§f" + String.join(", ", entry.getValue())));
                            }
                        }
                        break;
                    }
                    // An unknown team action gets an error line and then reaches return true.
                    default:
                        sender.sendMessage("§c[Teams] Azione non riconosciuta. Usa /wm teams per l'aiuto.");
                }
                return true;
            }
        }
        // Reached only when the first argument matches no case above.
        return true;
    }

    /**
     * Suggests completions by argument position; the indexes follow onCommand's layouts, e.g. edit
     * takes its property at args[2] but edithand at args[1].
     */
    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The first-argument list is returned whole, without filtering by what has been typed so
        // far.
        if (args.length == 1) {
            return List.of("give", "create", "edit", "editor", "edithand", "editorhand", "forge", "clone", "delete", "reload", "info", "bind", "unbind", "teams", "allowchainedit");
        }
        
        String sub = args[0].toLowerCase();
        if (sub.equals("teams")) {
            TeamManager tm = WeaponMaker.getInstance().getTeamManager();
            // Second argument of teams: the action names handled by the nested switch in
            // onCommand.
            if (args.length == 2) {
                return List.of("create", "delete", "invite", "accept", "decline", "add", "remove", "friendlyfire", "color", "glow", "join", "leave", "list");
            }
            if (args.length == 3) {
                String action = args[1].toLowerCase();
                // Actions whose third argument is a team name get the current team names, copied
                // into a new list; invite and remove get online player names.
                if (action.equals("delete") || action.equals("add") || action.equals("friendlyfire") || action.equals("color") || action.equals("glow") || action.equals("join")) {
                    return new ArrayList<>(tm.getTeams().keySet());
                }
                if (action.equals("invite") || action.equals("remove")) {
                    return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                }
            }
            // Fourth-argument hints: a player name for add, true or false for friendlyfire and the
            // named colours for color; hex codes are accepted but not suggested.
            if (args.length == 4) {
                String action = args[1].toLowerCase();
                if (action.equals("add")) {
                    return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                }
                if (action.equals("friendlyfire")) {
                    return List.of("true", "false");
                }
                if (action.equals("color")) {
                    return List.of("RED", "BLUE", "YELLOW", "LIME", "GREEN", "PURPLE", "MAGENTA", "GOLD", "AQUA", "WHITE");
                }
            }
            return List.of();
        }

        // Second argument for the gun subcommands; give returns null, which makes the server fall
        // back to its default online player name completion, since the player comes first there.
        if (args.length == 2 && (sub.equals("give") || sub.equals("edit") || sub.equals("delete") || sub.equals("clone") || sub.equals("info") || sub.equals("bind") || sub.equals("allowchainedit"))) {
            if (sub.equals("give")) return null; // Players
            // edit and allowchainedit list every stored gun, locked chain members included.
            if (sub.equals("edit") || sub.equals("allowchainedit")) {
                return gunManager.getGuns().values().stream().map(GunData::id).collect(Collectors.toList());
            }
            // The remaining subcommands list only guns whose upgradeFrom names no stored gun,
            // which leaves out every later step of an upgrade chain.
            return gunManager.getGuns().values().stream()
                    .filter(g -> !gunManager.getGuns().containsKey(g.upgradeFrom()))
                    .map(GunData::id)
                    .collect(Collectors.toList());
        }
        // Third argument of give: the same chain filter, narrowed to ids starting with the typed
        // text in any case, so "PI" matches "pistol".
        if (args.length == 3 && sub.equals("give")) {
            return gunManager.getGuns().values().stream()
                    .filter(g -> !gunManager.getGuns().containsKey(g.upgradeFrom()))
                    .map(GunData::id)
                    .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Property names for edithand, where the property is the second argument.
        if (args.length == 2 && sub.equals("edithand")) {
            return List.of("name", "material", "damage", "firerate", "cmd", "sound", "type", "bullets",
                    "spread", "spread_type", "particle", "enchanted", "halo", "halo_size", "halo_y",
                    "projectile", "halo_color", "projectile_block", "projectile_mob", "projectile_item", "projectile_speed",
                    "holding_animation", "lightning_pattern", "lightning_origin", "lightning_min_dist",
                    "lightning_max_dist", "lightning_count", "destructive", "break_mode",
                    "death_message", "max_ammo", "use_ammo", "reload_item",
                    "max_durability", "use_durability", "bullets_per_shot",
                    "repair_item", "repair_amount",
                    "upgrade_cost_item", "upgrade_cost_amount", "upgrade_result",
                    "halo_shape", "halo_animated", "halo_speed", "bullet_potion_effect", "bullet_potion_duration",
                    "bullet_potion_amplifier",
                    "halo_scale", "halo_rgb", "halo_particle", "halo_type",
                    "bullet_speed", "bullet_range", "show_default_description",
                    "super_hammer", "destructive_jumpy", "destructive_jump_y", "super_hammer_jumpy", "super_hammer_jump_y",
                    "super_hammer_circles", "super_hammer_delay");
        }
        
        // edithand's value is the third argument, one position earlier than for edit.
        if (args.length == 3 && sub.equals("edithand")) {
            return getPropertySuggestions(args[1], args[2]);
        }

        // edit's property list adds the the_mace and evocator_totem properties to the names
        // offered for edithand.
        if (args.length == 3 && sub.equals("edit")) {
            return List.of("name", "material", "damage", "firerate", "cmd", "sound", "type", "bullets",
                    "spread", "spread_type", "particle", "enchanted", "halo", "halo_size", "halo_y",
                    "projectile", "halo_color", "projectile_block", "projectile_mob", "projectile_item", "projectile_speed",
                    "holding_animation", "lightning_pattern", "lightning_origin", "lightning_min_dist",
                    "lightning_max_dist", "lightning_count", "destructive", "break_mode",
                    "death_message", "max_ammo", "use_ammo", "reload_item",
                    "max_durability", "use_durability", "bullets_per_shot",
                    "repair_item", "repair_amount",
                    "upgrade_cost_item", "upgrade_cost_amount", "upgrade_result",
                    "halo_shape", "halo_animated", "halo_speed", "bullet_potion_effect", "bullet_potion_duration",
                    "bullet_potion_amplifier",
                    "halo_scale", "halo_rgb", "halo_particle", "halo_type",
                    "bullet_speed", "bullet_range", "show_default_description",
                    "super_hammer", "destructive_jumpy", "destructive_jump_y", "super_hammer_jumpy", "super_hammer_jump_y",
                    "super_hammer_circles", "super_hammer_delay",
                    "the_mace", "the_mace_distance", "the_mace_cooldown",
                    "evocator_totem", "evocator_totem_radius", "evocator_totem_cooldown");
        }
        // edit's value hints come from the fourth argument.
        if (args.length == 4 && sub.equals("edit")) {
            return getPropertySuggestions(args[2], args[3]);
        }

        // No suggestions at any other position.
        return List.of();
    }

    /**
     * Returns hints for one property's value. Large lists of materials, effects and entity types
     * are narrowed to names starting with the typed text, uppercased, and capped at 50 entries;
     * other properties get fixed example values, and unknown ones a single placeholder.
     */
    private List<String> getPropertySuggestions(String prop, String currentArg) {
        String propLower = prop.toLowerCase();
        return switch (propLower) {
            // Item-material properties offer only materials usable as items; typed "dia" is
            // compared as "DIA" and matches DIAMOND, DIAMOND_SWORD and others.
            case "material", "reload_item", "repair_item", "upgrade_cost_item" -> Arrays.stream(Material.values())
                    .filter(Material::isItem)
                    .map(Enum::name)
                    .filter(name -> name.startsWith(currentArg.toUpperCase()))
                    .limit(50)
                    .collect(Collectors.toList());
            case "type" -> List.of("MILITARY", "ULTRAKILL", "PISTOL", "SMG");
            case "sound" -> List.of("entity.zombie.attack_iron_door", "entity.firework_rocket.blast", "entity.guardian.attack", "block.anvil.land");
            case "particle" -> List.of("FIREWORK", "FLAME", "SOUL_FIRE_FLAME", "CRIT", "CLOUD", "NONE");
            // Boolean-valued properties; the edit branch accepts any word here, but only "true"
            // sets them.
            case "enchanted", "halo", "halo_animated", "show_default_description", "destructive", "break_mode", "use_ammo", "use_durability", "the_mace", "evocator_totem" -> List.of("true", "false");
            case "super_hammer" -> List.of("true", "false", "none");
            // Example values only; the edit branch accepts any number that parses as a double for
            // these.
            case "destructive_jumpy", "destructive_jump_y", "super_hammer_jumpy", "super_hammer_jump_y" -> List.of("0.5", "1.0", "1.2", "1.5", "2.0");
            case "super_hammer_circles" -> List.of("1", "3", "5", "10", "20", "50");
            case "super_hammer_delay", "the_mace_distance" -> List.of("1", "2", "4", "8", "10", "20");
            case "evocator_totem_radius" -> List.of("5", "10", "15", "20");
            case "the_mace_cooldown", "evocator_totem_cooldown" -> List.of("1", "3", "5", "10", "30", "60");
            case "halo_speed" -> List.of("1", "5", "10", "15", "20", "30", "40", "50");
            // Shape hints include more names than the halo_geometric usage line; both that branch
            // and edit store any uppercased text.
            case "halo_shape" -> List.of("CIRCLE", "DOUBLE_CIRCLE", "SQUARE", "TRIANGLE", "PENTAGON", "HEXAGON", "OCTAGON", "DIAMOND", "STAR", "CROSS", "HEART", "BUTTERFLY", "SHIELD", "INFINITY", "SPIRAL", "MOON", "SUN", "MAGIC_CIRCLE", "PENTAGRAM_CIRCLE", "RUNIC_SHIELD", "STARRY_SKY");
            // Potion effect names come from each registry key's path, uppercased, so key "speed"
            // gives "SPEED", followed by the same prefix filter and 50-entry cap.
            case "bullet_potion_effect" -> Registry.EFFECT.stream()
                    .map(effect -> effect.getKey().getKey().toUpperCase())
                    .filter(name -> name.startsWith(currentArg.toUpperCase()))
                    .limit(50)
                    .collect(Collectors.toList());
            case "bullet_potion_duration" -> List.of("100", "200", "600");
            case "bullet_potion_amplifier" -> List.of("0", "1", "2");
            case "halo_size", "halo_scale" -> List.of("0.3", "0.5", "0.8", "1.0", "1.2", "1.5");
            case "halo_rgb" -> List.of("-1", "0", "2", "5", "10");
            case "halo_particle" -> List.of("10", "30", "50", "80", "120");
            case "halo_type" -> List.of("DUST", "ENTITY_EFFECT", "DUST_COLOR_TRANSITION", "FLAME", "SOUL_FIRE_FLAME", "WITCH", "PORTAL", "HAPPY_VILLAGER", "HEART", "GLOW", "SNOWFLAKE");
            case "halo_y" -> List.of("0.5", "1.0", "1.5", "2.0", "2.3", "2.5");
            case "projectile" -> List.of("HITSCAN", "FIREBALL", "ARROW", "TNT", "BLOCK", "SNOWBALL", "MOB", "ITEM");
            case "halo_color" -> List.of("RED", "GREEN", "BLUE", "AQUA", "YELLOW", "WHITE", "#FF0000");
            // One case serves both properties and picks the material test from the property name:
            // blocks for projectile_block, items for projectile_item.
            case "projectile_block", "projectile_item" -> Arrays.stream(Material.values())
                    .filter(m -> propLower.equals("projectile_block") ? m.isBlock() : m.isItem())
                    .map(Enum::name)
                    .filter(name -> name.startsWith(currentArg.toUpperCase()))
                    .limit(50)
                    .collect(Collectors.toList());
            // Only entity types that can be spawned are offered for mob projectiles.
            case "projectile_mob" -> Arrays.stream(EntityType.values())
                    .filter(EntityType::isSpawnable)
                    .map(Enum::name)
                    .filter(name -> name.startsWith(currentArg.toUpperCase()))
                    .limit(50)
                    .collect(Collectors.toList());
            case "projectile_speed" -> List.of("1.0", "1.5", "2.0", "3.0", "5.0");
            case "holding_animation" -> List.of("NONE", "PARTICLES", "VIBRATION");
            case "spread_type" -> List.of("RANDOM", "HORIZONTAL");
            case "lightning_pattern" -> List.of("NONE", "CIRCLE", "SQUARE", "TRIANGLE", "PENTAGON", "HEXAGON", "STAR", "CROSS", "RANDOM");
            case "lightning_origin" -> List.of("PLAYER", "TARGET");
            case "lightning_min_dist", "lightning_max_dist" -> List.of("3.0", "5.0", "10.0", "20.0");
            case "lightning_count" -> List.of("1", "3", "5", "10", "20");
            case "bullet_speed" -> List.of("0", "10", "50", "100", "250", "500", "1000");
            case "bullet_range" -> List.of("0", "50", "100", "300", "500", "1000", "5000", "20000");
            case "damage" -> List.of("1.0", "5.0", "10.0", "20.0");
            case "firerate" -> List.of("2", "5", "10", "20");
            case "cmd", "bullets", "bullets_per_shot", "max_ammo", "max_durability", "repair_amount", "upgrade_cost_amount" -> List.of("1", "5", "10", "30", "100");
            case "spread" -> List.of("0.0", "0.05", "0.1", "0.2");
            // upgrade_result offers every stored gun id, copied into a new list.
            case "upgrade_result" -> new ArrayList<>(gunManager.getGuns().keySet());
            case "name", "death_message" -> List.of("[testo]");
            // Unknown properties get one placeholder hint rather than an empty list.
            default -> List.of("[valore]");
        };
    }
}
