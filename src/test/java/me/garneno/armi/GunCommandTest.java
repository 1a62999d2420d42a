/*
 * Checks the /wm command, also reachable as /weaponmaker, by sending lines to a fresh test server
 * and reading back what it prints and what the plugin writes under plugins/WeaponMaker. A line
 * such as "Alex /wm create fucile" runs the command as that player, and a line with no player name
 * runs it from the console. Replies come back prefixed with the receiver's name in brackets. Every
 * test gets its own server from setup, so guns created or edited in one test never reach another.
 */
package me.garneno.armi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GunCommandTest {
    private ServerHarness s;

    @BeforeEach
    void start() throws Exception {
        s = new ServerHarness();
        // Alex joins as an operator and Bob without op, so Bob is the one who meets the permission
        // check.
        s.run("join Alex op", "join Bob");
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    @Test
    void helpForOperatorsAndRefusalForOthers() throws Exception {
        assertTrue(s.run("Alex /wm").contains("[Alex] /wm give <giocatore> <id> - Dai un'arma"));
        // Bob is refused before the arguments matter, so the create never happens.
        assertEquals("[Bob] Non hai il permesso per farlo.", s.run("Bob /weaponmaker create x"));
    }

    @Test
    void createEditCloneDeleteFollowGunsYmlAndPack() throws Exception {
        assertEquals("[Alex] Arma 'fucile' creata!", s.run("Alex /wm create fucile"));
        // A second create with the same id is refused rather than overwriting the first gun.
        assertTrue(s.run("Alex /wm create fucile").contains("esiste già"));
        // The command key cmd sets the custom model data that the resource pack check below looks
        // for.
        s.run("Alex /wm edit fucile damage 12.5", "Alex /wm edit fucile material DIAMOND_HOE", "Alex /wm edit fucile cmd 4242");
        assertTrue(s.run("Alex /wm edit fucile boh 3").contains("Proprietà sconosciuta."));
        // The command key is firerate while guns.yml stores fire_rate; the non-numeric value is
        // refused, so the default 10 is still what the next check finds.
        assertTrue(s.run("Alex /wm edit fucile firerate veloce").contains("Valore non valido per 'firerate'."));
        String yml = s.file("guns.yml");
        assertTrue(yml.contains("damage: 12.5") && yml.contains("material: DIAMOND_HOE") && yml.contains("fire_rate: 10"));
        // Setting a material and a model number writes an override into that material's item
        // model, pointing model data 4242 at the gun's own model, whose file is checked next.
        assertTrue(s.file("resource_pack/assets/minecraft/models/item/diamond_hoe.json").contains("\"custom_model_data\": 4242 }, \"model\": \"minecraft:item/custom/weapons/fucile\""));
        assertTrue(s.file("resource_pack/assets/minecraft/models/item/custom/weapons/fucile.json").contains("handheld"));

        s.run("Alex /wm clone fucile fucile2");
        // The clone keeps the MiniMessage gradient of the default name and appends " Copy".
        assertTrue(s.file("guns.yml").contains("Weapon Maker</gradient> Copy"));
        // Info prints the name with its tags removed, and the source gun keeps its name.
        assertTrue(s.run("Alex /wm info fucile").contains("[Alex] Nome: Weapon Maker\n"));
        assertTrue(s.run("Alex /wm info fucile2").contains("[Alex] Danno: 12.5"));
        s.run("Alex /wm delete fucile2");
        assertFalse(s.file("guns.yml").contains("fucile2"));
        // After delete the id is unknown to info as well as gone from the file.
        assertTrue(s.run("Alex /wm info fucile2").contains("Arma 'fucile2' non trovata."));
    }

    @Test
    void legacyNameIsStoredAsMiniMessageAndTheGunStillGives() throws Exception {
        s.run("Alex /wm create fucile", "Alex /wm edit fucile name &cFucile");
        // The legacy code &c is converted to the MiniMessage <red> tag before saving.
        assertTrue(s.file("guns.yml").contains("name: <red>Fucile"));
        s.run("Alex /wm give Alex fucile");
        // The given item is IRON_HOE, the default material, and shows the name as plain text.
        assertTrue(s.run("Alex inv").contains("slot 0: 1 IRON_HOE \"Fucile\""));
    }

    @Test
    void nameAndDeathMessageKeepEveryWord() throws Exception {
        // edithand edits the gun in Alex's hand, here the freshly given pistola; the saved value
        // is every word after the property, not only the first.
        s.run("Alex /wm give Alex pistola", "Alex /wm edithand name Pistola a tamburo", "Alex /wm edit pistola death_message <victim> colpito da <killer>");
        String yml = s.file("guns.yml");
        assertTrue(yml.contains("name: Pistola a tamburo") && yml.contains("death_message: <victim> colpito da <killer>"), yml);
    }

    @Test
    void giveInfoInHandEdithandBindAndUnbind() throws Exception {
        // Run from the console, so give works without a player sending it.
        assertTrue(s.run("/wm give Alex pistola").contains("Arma 'pistola' data a Alex."));
        String inv = s.run("Alex inv");
        // Lore shows type and damage, a gun outside any upgrade chain gets no UPGRADE line, and
        // the gun id rides on the item under weaponmaker:gun_id.
        assertTrue(inv.contains("\"Pistola\" lore=[Tipo: PISTOL | Danno: 5.0") && !inv.contains("UPGRADE") && inv.contains("weaponmaker:gun_id=pistola"), inv);
        // Without an id, info reads the gun in the selected hotbar slot.
        assertTrue(s.run("Alex /wm info").contains("[Alex] Nome: Pistola"));
        s.run("Alex /wm edithand damage 7");
        assertTrue(s.run("Alex /wm info pistola").contains("Danno: 7.0"));

        // The sword lands in slot 1, and selecting that slot makes it the held item.
        s.run("give Alex DIAMOND_SWORD", "Alex slot 1");
        assertTrue(s.run("Alex /wm info").contains("non è un'arma riconosciuta"));
        // Bind leaves the sword as it is in the inventory and instead copies its material into the
        // gun's entry.
        assertTrue(s.run("Alex /wm bind pistola").contains("Oggetto collegato all'arma 'pistola'."));
        assertTrue(s.run("Alex inv").contains("slot 1: 1 DIAMOND_SWORD"));
        assertTrue(s.file("guns.yml").contains("material: DIAMOND_SWORD"));
        assertTrue(s.run("Alex /wm unbind").contains("Oggetto scollegato."));
        // A second unbind fails because the link is already gone.
        assertTrue(s.run("Alex /wm unbind").contains("non è collegato"));
    }

    @Test
    void haloBulletEffectsAndReload() throws Exception {
        // Speed 80 is saved as 50, the ceiling named in the error checked below; the effect name
        // poison is saved upper-cased.
        s.run("Alex /wm halo_geometric pistola STAR", "Alex /wm halo_rotate_animate pistola true 80",
                "Alex /wm bullets_effect pistola poison 100 1");
        String yml = s.file("guns.yml");
        assertTrue(yml.contains("halo_shape: STAR") && yml.contains("halo_animated: true") && yml.contains("halo_speed: 50"));
        assertTrue(yml.contains("bullet_potion_effect: POISON") && yml.contains("bullet_potion_duration: 100"));
        // A non-numeric speed is refused, and the reply names the accepted range.
        assertTrue(s.run("Alex /wm halo_rotate_animate pistola true lento").contains("tra 1 e 50"));

        java.nio.file.Path guns = new java.io.File(s.folder, "plugins/WeaponMaker/guns.yml").toPath();
        // The file is rewritten behind the plugin's back, so only reload can make the new damage
        // visible to info.
        java.nio.file.Files.writeString(guns, yml.replace("damage: 5.0", "damage: 9.0"));
        assertTrue(s.run("Alex /wm reload").contains("ricaricati"));
        assertTrue(s.run("Alex /wm info pistola").contains("Danno: 9.0"));
    }

    @Test
    void chainedGunIsLockedUntilAllowChainEdit() throws Exception {
        s.run("Alex /wm create pistola2");
        // The test writes upgrade_from straight into guns.yml and reloads, which puts pistola2 in
        // a chain after pistola.
        java.nio.file.Path guns = new java.io.File(s.folder, "plugins/WeaponMaker/guns.yml").toPath();
        org.bukkit.configuration.file.YamlConfiguration c = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(guns.toFile());
        c.set("guns.pistola2.upgrade_from", "pistola");
        c.save(guns.toFile());
        s.run("Alex /wm reload");
        // A gun in an upgrade chain refuses edits until it is allowed.
        assertTrue(s.run("Alex /wm edit pistola2 damage 8").contains("catena di upgrade"));
        // The given item of a chained gun carries the UPGRADE 1 lore line.
        assertTrue(s.run("Alex /wm give Alex pistola2", "Alex inv").contains("UPGRADE 1"));
        s.run("Alex /wm allowchainedit pistola2");
        // The permission is kept as a list entry in config.yml.
        assertTrue(s.file("config.yml").contains("- pistola2"));
        assertTrue(s.run("Alex /wm edit pistola2 damage 8").contains("aggiornata"));
        // Only pistola is offered for the prefix p, so the chained pistola2 is left out of give
        // completions.
        assertTrue(s.run("Alex tab /wm give Alex p").endsWith("completions: pistola"));
    }

    @Test
    void tabCompletesEachLevel() throws Exception {
        // Only subcommands starting with ed come back, in the plugin's own order rather than
        // alphabetical.
        assertEquals("completions: edit, editor, edithand, editorhand", s.run("Alex tab /wm ed"));
        assertEquals("completions: Alex", s.run("Alex tab /wm give A"));
        // The prefix d is matched against command keys, so both destructive_jumpy and
        // destructive_jump_y appear.
        assertEquals("completions: damage, destructive, death_message, destructive_jumpy, destructive_jump_y", s.run("Alex tab /wm edit pistola d"));
        // A trailing space asks for the next argument, which for projectile lists each projectile
        // type.
        assertEquals("completions: HITSCAN, FIREBALL, ARROW, TNT, BLOCK, SNOWBALL, MOB, ITEM", s.run("Alex tab /wm edit pistola projectile "));
        // teams has its own level of subcommands to complete.
        assertEquals("completions: join", s.run("Alex tab /wm teams j"));
    }
}
