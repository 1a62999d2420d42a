/*
 * Drives the chest-menu editor opened by /wm editor, using click on a slot number, chat for a
 * typed value and tick to let the server run, then reads the menu with view and the saved
 * guns.yml. A gun's properties spread over pages: 53 turns to the second page and 45 returns to
 * the first. Below a 54-slot menu the player's inventory follows, 27 main slots and then the
 * hotbar, so 54 + 27 = 81 is hotbar slot 0 and 82 is hotbar slot 1. Setup makes Alex an operator
 * and creates fucile from the console.
 */
package me.garneno.armi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GunEditorTest {
    private ServerHarness s;

    @BeforeEach
    void start() throws Exception {
        s = new ServerHarness();
        s.run("join Alex op", "/wm create fucile");
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    // Scrive in chat il valore chiesto per la proprietà nello slot dato
    private String type(String slot, String value) throws Exception {
        s.run("Alex click " + slot);
        // Clicking the slot opens the chat prompt; the tick lets the reply take effect, and only
        // the output of the reply and the tick is returned, not the prompt.
        return s.run("Alex chat " + value, "tick");
    }

    @Test
    void mainMenuListsTheGunsShownInTheEditorAndOpensOne() throws Exception {
        String view = s.run("Alex /wm editor", "Alex view");
        // Each gun's icon carries its display name, so fucile still shows the default Weapon
        // Maker.
        assertTrue(view.contains("title: WeaponMaker Editor\nslot 0: 1 IRON_HOE \"Weapon Maker\"") && view.contains("slot 2: 1 IRON_HOE \"Pistola\""), view);
        // Clicking a gun's icon opens that gun's own editor, titled with its id.
        assertTrue(s.run("Alex click 0", "Alex view").startsWith("title: Modifica: fucile"));
        // show_in_editor è a pagina 2
        s.run("Alex click 53", "Alex click 19");
        // A red pane means false; the click on 19 turned show_in_editor off.
        assertTrue(s.run("Alex view").contains("slot 19: 1 RED_STAINED_GLASS_PANE \"show_in_editor\" lore=[Valore: false"));
        // With the flag off, the menu reached by clicking 49 no longer lists fucile.
        assertFalse(s.run("Alex click 49", "Alex view").contains("Weapon Maker"));
        s.run("/wm give Alex pistola");
        assertTrue(s.run("Alex /wm editorhand", "Alex view").startsWith("title: Modifica: pistola"));
    }

    @Test
    void flagsFlipAndTypedValuesGoThroughEdit() throws Exception {
        s.run("Alex /wm editor fucile", "Alex click 11");
        // Boolean properties flip on one click and show a lime pane for true.
        assertTrue(s.run("Alex view").contains("slot 11: 1 LIME_STAINED_GLASS_PANE \"enchanted\" lore=[Valore: true"));
        // Other properties ask for a chat reply and name the current value.
        assertTrue(s.run("Alex click 2").contains("[Alex] Scrivi in chat il nuovo valore di damage (attuale: 5.0), oppure annulla."));
        assertEquals("[Alex] Proprietà 'damage' dell'arma 'fucile' aggiornata.", s.run("Alex chat 12.5", "tick"));
        assertTrue(s.run("Alex view").contains("slot 2: 1 PAPER \"damage\" lore=[Valore: 12.5"));
        // A non-numeric damage is refused with the property's name.
        assertEquals("[Alex] Valore non valido per 'damage'.", type("2", "tanto"));
        type("0", "<red>Fucile Grande");
        // The material is typed in lower case and saved upper case, as the check below shows.
        type("1", "diamond_hoe");
        String yml = s.file("guns.yml");
        assertTrue(yml.contains("name: <red>Fucile Grande") && yml.contains("material: DIAMOND_HOE") && yml.contains("enchanted: true"), yml);
        assertEquals("[Alex] Modifica annullata.", type("2", "annulla"));
        // With no prompt pending, chat goes out as ordinary chat.
        assertTrue(s.run("Alex chat ciao").contains("[Console] <Alex> ciao"));
    }

    @Test
    void shiftAndDoubleClicksInTheOwnInventoryLeaveTheMenuAlone() throws Exception {
        // 81 is hotbar slot 0, where the three diamonds landed; a shift-click there must not move
        // them into the menu.
        s.run("give Alex DIAMOND 3", "Alex /wm editor", "Alex click 81 shift");
        assertFalse(s.run("Alex view").contains("DIAMOND"));
        assertTrue(s.run("Alex inv").contains("slot 0: 3 DIAMOND"));
        // Un'arma impilabile sul cursore: il doppio clic non raccoglie la sua icona dal menu
        s.run("Alex close", "/wm edit fucile material STICK", "/wm give Alex fucile", "Alex /wm editor", "Alex click 82", "Alex click 83 double");
        assertTrue(s.run("Alex inv").contains("cursor: 1 STICK"));
    }

    @Test
    void chainedGunNeedsAllowChainEdit() throws Exception {
        s.run("Alex /wm editor fucile", "Alex click 53");
        // Page 2 slot 21 sets upgrade_from, putting fucile in a chain after pistola.
        type("21", "pistola");
        s.run("Alex click 45");
        // Back on page 1, the damage slot is now locked by the chain.
        assertTrue(type("2", "8").contains("catena di upgrade"));
        s.run("Alex /wm allowchainedit fucile", "Alex /wm editor fucile");
        assertTrue(type("2", "8").contains("aggiornata"));
        s.run("Alex click 53");
        // durability_per_shot on page 2 slot 20 takes only numbers.
        assertTrue(type("20", "tre").contains("Valore non valido per 'durability_per_shot'."));
    }

    @Test
    void itemFieldsFromTheCursorFeedTheForge() throws Exception {
        s.run("give Alex DIAMOND_SWORD", "give Alex GOLD_INGOT 5", "Alex /wm editor fucile", "Alex click 53");
        // 81: il primo slot della hotbar sotto un menu da 54
        s.run("Alex click 81", "Alex click 22", "Alex click 81", "Alex click 82", "Alex click 23", "Alex click 82");
        assertTrue(s.run("Alex view").contains("slot 23: 1 GOLD_INGOT \"upgrade_cost_item_stack\" lore=[Valore: GOLD_INGOT"));
        String yml = s.file("guns.yml");
        // The base item is saved as a full serialized ItemStack, not just a material name.
        assertTrue(yml.contains("base_item_stack:\n      ==: org.bukkit.inventory.ItemStack\n      type: DIAMOND_SWORD"), yml);

        // The forge block lands in hotbar slot 2, after the sword and the gold, and is placed at 3
        // 64 3 and right-clicked to open it.
        s.run("Alex close", "Alex /wm forge", "Alex slot 2", "Alex place 3 64 3", "Alex rightclick 3 64 3");
        // The sword goes into forge slot 10 and the gold into 12; after a tick, slot 16 is taken.
        s.run("Alex click 81", "Alex click 10", "Alex click 82", "Alex click 12", "tick", "Alex click 16", "Alex close");
        String inv = s.run("Alex inv");
        // The forged item keeps the sword's material, becomes fucile, and the gold cost is used
        // up.
        assertTrue(inv.contains("slot 0: 1 DIAMOND_SWORD \"Weapon Maker\"") && inv.contains("gun_id=fucile") && !inv.contains("GOLD_INGOT"), inv);

        // Clicking the base item field with an empty cursor clears it.
        s.run("Alex /wm editor fucile", "Alex click 53", "Alex click 22");
        assertTrue(s.run("Alex view").contains("slot 22: 1 BARRIER \"base_item_stack\" lore=[Valore: -"));
        assertFalse(s.file("guns.yml").contains("type: DIAMOND_SWORD"));
    }
}
