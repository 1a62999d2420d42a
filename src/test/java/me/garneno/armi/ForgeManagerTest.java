package me.garneno.armi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the forge through ServerHarness text commands. Raw slots 10 and 12 take the item and the
 * material, 16 shows the result, 31 opens the upgrade preview and 49 goes back.
 */
class ForgeManagerTest {
    // Slot grezzi con la forge aperta (54 slot sopra): la hotbar del giocatore parte da 81
    private static final String HOTBAR_0 = "81", HOTBAR_1 = "82";
    private ServerHarness s;

    @BeforeEach
    void start() throws Exception {
        // A fresh server for each test, so forges, guns.yml and inventories never carry over
        // between tests.
        s = new ServerHarness();
        // Alex is op and Bob is not. Alex gets the forge item and places it at 3 64 3, so every
        // test starts with one forge already placed.
        s.run("join Alex op", "join Bob", "Alex /wm forge", "Alex place 3 64 3");
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    /**
     * Each click first lifts an item onto the cursor, then drops it in a forge slot. The tick lets
     * the result appear in slot 16 before the test reads it.
     */
    private String openAndPut(String input, String material) throws Exception {
        return s.run("Alex slot 8", "Alex rightclick 3 64 3", "Alex click " + input, "Alex click 10", "Alex click " + material, "Alex click 12", "tick");
    }

    @Test
    void placedForgeOpensAndBreakingRemovesItsHologram() throws Exception {
        // The hologram sits over the block centre: 3 + 0.5 = 3.50 on x and z, and 64 + 1.30 =
        // 65.30 on y.
        assertTrue(s.run("entities").contains("TEXT_DISPLAY at 3.50 65.30 3.50 text=\"ᴡᴇᴀᴘᴏɴ ꜰᴏʀɢᴇ\""));
        assertTrue(s.run("Alex rightclick 3 64 3", "Alex view").startsWith("title: ᴡᴇᴀᴘᴏɴ ꜰᴏʀɢᴇ"));
        s.run("Alex close", "Alex break 3 64 3");
        assertFalse(s.run("entities").contains("TEXT_DISPLAY"));
        assertEquals("block 3 64 3: AIR", s.run("block 3 64 3"));
    }

    @Test
    void nonOperatorCannotPlaceIt() throws Exception {
        // Bob cannot run /wm forge, so the item goes straight into his inventory. This checks the
        // placement itself, not the command.
        Bukkit.getPlayerExact("Bob").getInventory().addItem(WeaponMaker.getInstance().getForgeManager().getForgeItem());
        assertEquals("[Bob] Non hai il permesso per farlo.", s.run("Bob place 5 64 5"));
        assertEquals("block 5 64 5: AIR", s.run("block 5 64 5"));
    }

    @Test
    void forgePlacedBeforeReloadStillOpens() throws Exception {
        // The forge at 3 64 3 must still open after a reload.
        s.run("reload");
        assertTrue(s.run("Alex rightclick 3 64 3", "Alex view").startsWith("title: ᴡᴇᴀᴘᴏɴ ꜰᴏʀɢᴇ"));
    }

    @Test
    void upgradeAlongTheChainTakesTheCost() throws Exception {
        // 7 emeralds against a cost of 5 should leave exactly 2. pistola2 keeps the default name
        // "Weapon Maker", so that name marks the upgraded gun.
        s.run("Alex /wm create pistola2", "Alex /wm edit pistola upgrade_result pistola2", "Alex /wm give Alex pistola", "give Alex EMERALD 7");
        openAndPut(HOTBAR_0, HOTBAR_1);
        assertTrue(s.run("Alex view").contains("slot 16: 1 IRON_HOE \"Pistola\" lore=[⚡ POTENZIAMENTO PRONTO ⚡ | Risultato: Weapon Maker | Costo: 5x EMERALD]"));
        s.run("Alex click 16", "Alex close");
        String inv = s.run("Alex inv");
        // The preview lore ("Costo:") must not carry over onto the gun that is handed out.
        assertTrue(inv.contains("\"Weapon Maker\" lore=[Tipo: MILITARY") && !inv.contains("Costo:") && inv.contains("gun_id=pistola2"), inv);
        assertTrue(inv.contains("2 EMERALD"), inv);
    }

    @Test
    void upgradeFromARawItem() throws Exception {
        java.io.File guns = new java.io.File(s.folder, "plugins/WeaponMaker/guns.yml");
        YamlConfiguration c = YamlConfiguration.loadConfiguration(guns);
        c.set("guns.pistola.upgrade_from", "DIAMOND_SWORD");
        c.save(guns);
        // Direct edits to guns.yml only take effect after /wm reload.
        s.run("Alex /wm reload", "Alex /wm create pistola2", "Alex /wm edit pistola upgrade_result pistola2", "give Alex DIAMOND_SWORD", "give Alex EMERALD 5");
        String view = s.run("Alex slot 8", "Alex rightclick 3 64 3", "Alex click " + HOTBAR_0, "Alex click 10", "Alex click 31", "Alex view");
        assertTrue(view.contains("slot 10: 1 IRON_HOE \"Pistola\" lore=[Livello 1 | Costo: 5x EMERALD") && view.contains("slot 11: 1 IRON_HOE \"Weapon Maker\" lore=[Livello 2"), view);
        // Closing returns the sword to hotbar slot 0, where openAndPut expects it.
        s.run("Alex close");
        openAndPut(HOTBAR_0, HOTBAR_1);
        s.run("Alex click 16", "Alex close");
        String inv = s.run("Alex inv");
        // No slot 1 means all 5 emeralds were used. No DIAMOND_SWORD means the raw item was used
        // up as well.
        assertTrue(inv.startsWith("slot 0: 1 IRON_HOE \"Pistola\"") && !inv.contains("slot 1") && !inv.contains("DIAMOND_SWORD"), inv);
    }

    @Test
    void repairRestoresDurabilityForOneMaterial() throws Exception {
        // max_durability is raised only after the gun is given, so the repair starts from the
        // gun's older value.
        s.run("Alex /wm edit pistola use_durability true", "Alex /wm give Alex pistola", "Alex /wm edit pistola max_durability 200", "give Alex IRON_INGOT 3");
        ItemStack gun = Bukkit.getPlayerExact("Alex").getInventory().getItem(0);
        ItemMeta meta = gun.getItemMeta();
        // Custom lore set on the item must stay ahead of the generated lines after repair.
        meta.lore(List.of(Component.text("Di Alex")));
        gun.setItemMeta(meta);
        openAndPut(HOTBAR_0, HOTBAR_1);
        assertTrue(s.run("Alex view").contains("slot 16: 1 IRON_HOE \"Riparazione Pronta!\" lore=[Nuova Integrità: 125/200]"));
        s.run("Alex click 16", "Alex close");
        String inv = s.run("Alex inv");
        // Only one of the 3 ingots is used, leaving 2. The "Nuova" preview text must not stay on
        // the repaired gun.
        assertTrue(inv.contains("\"Pistola\" lore=[Di Alex | Tipo: PISTOL") && inv.contains("Integrità: 125/200") && !inv.contains("Nuova") && inv.contains("2 IRON_INGOT"), inv);
    }

    @Test
    void previewListsTheChainAndClosingGivesItemsBack() throws Exception {
        s.run("Alex /wm create pistola2", "Alex /wm edit pistola upgrade_result pistola2", "Alex /wm give Alex pistola");
        s.run("Alex rightclick 3 64 3", "Alex click " + HOTBAR_0, "Alex click 10", "Alex click 31");
        String view = s.run("Alex view");
        assertTrue(view.startsWith("title: Anteprima Potenziamenti") && view.contains("slot 10: 1 IRON_HOE \"Weapon Maker\" lore=[Livello 1 | Costo: 5x EMERALD"), view);
        // Opening the preview gives the gun in slot 10 back to the inventory.
        assertTrue(s.run("Alex inv").contains("slot 0: 1 IRON_HOE \"Pistola\""));
        assertTrue(s.run("Alex click 49", "Alex view").startsWith("title: ᴡᴇᴀᴘᴏɴ ꜰᴏʀɢᴇ"));
        s.run("Alex click " + HOTBAR_0, "Alex click 10", "Alex close");
        assertTrue(s.run("Alex inv").contains("slot 0: 1 IRON_HOE \"Pistola\""));
    }
}
