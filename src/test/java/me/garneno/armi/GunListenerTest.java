/*
 * Tests how a held gun shoots, with Alex at 0.5 64 0.5 facing along +z and zombies placed on that
 * line. entities prints each entity's position, health and extras, and effects prints the
 * particles and sounds logged since its last call. Setup turns pistola's particle off so only the
 * effects a test enables show up. The numbers rest on a zombie's 20 health and pistola's 5 damage:
 * one hit leaves 15.0.
 */
package me.garneno.armi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GunListenerTest {
    private ServerHarness s;

    @BeforeEach
    void start() throws Exception {
        s = new ServerHarness();
        s.run("join Alex op", "/wm edit pistola particle NONE");
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    private String shoot(String... edits) throws Exception {
        // Edits go in before give, so the new item is built from the edited gun.
        for (String e : edits) s.run("/wm edit pistola " + e);
        return s.run("/wm give Alex pistola", "Alex rightclick", "entities");
    }

    @Test
    void oneClickShootsOnceAndAutoFireKeepsTheFireRate() throws Exception {
        s.run("spawn ZOMBIE 0.5 64 5.5");
        assertTrue(shoot().contains("ZOMBIE at 0.50 64.00 5.50 health=15.0"));
        // A second click at once is blocked by the 10-tick fire rate, so health stays at 15.0.
        assertTrue(s.run("Alex rightclick", "entities").contains("health=15.0"));
        // Waits out the fire rate and empties the effects log.
        s.run("tick 10", "effects");
        // use 40: un'interazione ogni 4 tick, cadenza 10 tick
        s.run("Alex use 40");
        // Five more hits add 25 damage to 15 health, so the next check accepts either 0.0 or a
        // zombie already gone.
        assertEquals("sound entity.zombie.attack_iron_door x5", s.run("effects"));
        assertTrue(s.run("entities").contains("ZOMBIE at 0.50 64.00 5.50 health=0.0") || !s.run("entities").contains("ZOMBIE"));
    }

    @Test
    void ammoRunsOutThenReloadsFromTheInventory() throws Exception {
        // With max_ammo 1 the single shot empties the gun.
        shoot("use_ammo true", "max_ammo 1");
        assertTrue(s.run("Alex inv").contains("Munizioni: 0/1"));
        // An empty gun names the item it reloads from.
        assertEquals("[Alex] Munizioni finite! Serve IRON_INGOT per ricaricare.", s.run("tick 10", "Alex rightclick"));
        s.run("give Alex IRON_INGOT 2", "tick 10");
        // The click reloads instead of firing, using one of the two ingots.
        assertEquals("[Alex] Ricaricata! (1 colpi)", s.run("Alex rightclick"));
        String inv = s.run("Alex inv");
        assertTrue(inv.contains("Munizioni: 1/1") && inv.contains("slot 1: 1 IRON_INGOT"), inv);
    }

    @Test
    void brokenGunStopsShooting() throws Exception {
        s.run("spawn ZOMBIE 0.5 64 5.5");
        shoot("use_durability true", "max_durability 2");
        s.run("tick 10", "Alex rightclick", "tick 10");
        // Two shots use up a durability of 2.
        assertTrue(s.run("Alex inv").contains("Integrità: 0/2 | OGGETTO ROTTO"));
        assertEquals("[Alex] L'arma è rotta! Riparala alla Weapon Forge.", s.run("Alex rightclick"));
        // Only the two shots landed: 20 - 2 × 5 = 10.
        assertTrue(s.run("entities").contains("health=10.0"));
    }

    @Test
    void horizontalSpreadFansTheBullets() throws Exception {
        s.run("spawn ZOMBIE 0.5 64 6.5", "spawn ZOMBIE 3.5 64 6", "spawn ZOMBIE -2.5 64 6");
        String e = shoot("bullets 3", "spread 0.5", "spread_type HORIZONTAL");
        // Splitting on the marker with limit -1 gives one piece more than there are matches, so 3
        // means all three zombies, at x 0.5, 3.5 and -2.5, took one bullet each.
        assertEquals(3, e.split("health=15.0", -1).length - 1, e);
    }

    @Test
    void slowBulletsTravelAndApplyTheirEffect() throws Exception {
        s.run("spawn ZOMBIE 0.5 64 6.5", "/wm bullets_effect pistola POISON 100 1");
        // With a slow bullet the zombie is untouched right after the click.
        assertTrue(shoot("bullet_speed 20", "particle FLAME").contains("health=20.0"));
        assertTrue(s.run("tick 4", "entities").contains("health=20.0"));
        // The hit lands after six ticks in all, and the poison from bullets_effect comes with it.
        assertTrue(s.run("tick 2", "entities").contains("health=15.0 effects=[POISON:"));
        // A set particle leaves a trail of FLAME in the effects.
        assertTrue(s.run("effects").contains("particle FLAME x"));
    }

    @Test
    void launchedProjectilesHitWhatTheyReach() throws Exception {
        s.run("spawn ZOMBIE 0.5 64 6.5");
        // The arrow starts at eye height 65.62, one block ahead, moving 1.5 along z, and is tagged
        // with the gun id.
        assertTrue(shoot("projectile ARROW").contains("ARROW at 0.50 65.62 1.50 velocity=0.00,0.00,1.50 data={weaponmaker:projectile_gun=pistola}"));
        assertTrue(s.run("tick 5", "entities").contains("ZOMBIE at 0.50 64.00 6.50 health=15.0"));
        // ITEM launches a dropped DIAMOND item from the player's own x and z.
        s.run("/wm edit pistola projectile ITEM", "tick 10", "Alex rightclick");
        assertTrue(s.run("entities").contains("ITEM at 0.50 65.62 0.50 velocity=0.00,0.00,1.50 item=1 DIAMOND"));
        String after = s.run("tick 6", "entities");
        // The item deals its 5 damage, taking the zombie to 10, and is gone after the hit.
        assertTrue(after.contains("health=10.0") && !after.contains("ITEM"), after);
    }

    @Test
    void breakModeAndDestructiveRespectWorldGuard() throws Exception {
        // Pitch 90 aims straight down at block 0 63 0, inside a region whose only member is Cleo.
        s.run("Alex tp 0.5 64 0.5 0 90", "region spawn -5 60 -5 5 70 5 Cleo");
        shoot("break_mode true");
        // Alex is no member there, so break_mode leaves the stone.
        assertEquals("block 0 63 0: STONE", s.run("block 0 63 0"));
        // Adding the region again by the same name replaces it, now with Alex as member, and the
        // block breaks.
        s.run("region spawn -5 60 -5 5 70 5 Alex", "tick 10", "Alex rightclick");
        assertEquals("block 0 63 0: AIR", s.run("block 0 63 0"));

        s.run("/wm edit pistola destructive true", "/wm edit pistola destructive_jump_y 1.5", "spawn ZOMBIE 1.5 64 0.5", "tick 10", "effects");
        s.run("Alex rightclick");
        // One explosion and one hit sound come from the single destructive shot.
        assertEquals("explosion x1\nsound entity.zombie.attack_iron_door x1", s.run("effects"));
        // The blast cleared down to y 60 while y 59 stays stone.
        assertEquals("block 0 60 0: AIR\nblock 0 59 0: STONE", s.run("block 0 60 0", "block 0 59 0"));
        // The zombie takes no damage but is pushed up at the 1.5 set as destructive_jump_y.
        assertTrue(s.run("entities").contains("ZOMBIE at 1.50 64.00 0.50 health=20.0 velocity=0.00,1.50,0.00"));
    }

    @Test
    void friendlyFireAndTheGunsDeathMessage() throws Exception {
        s.run("join Bob", "Bob tp 0.5 64 4.5", "/wm teams create rossi", "/wm teams add rossi Alex", "/wm teams add rossi Bob");
        // Bob is a teammate and friendly fire is off, so 12 damage leaves him at 20.
        assertTrue(shoot("damage 12", "death_message <victim>_colpito_da_<killer>").contains("Bob at 0.50 64.00 4.50 health=20.0"));
        s.run("/wm teams friendlyfire rossi true", "tick 10", "Alex rightclick");
        // With friendly fire on, 20 - 12 = 8.
        assertTrue(s.run("entities").contains("Bob at 0.50 64.00 4.50 health=8.0"));
        String death = s.run("tick 10", "Alex rightclick");
        // The next 12 damage kills him, and the gun's death message is sent with both placeholders
        // filled.
        assertTrue(death.contains("[Console] Bob_colpito_da_Alex"), death);
        assertFalse(s.run("entities").contains("Bob at 0.50 64.00 4.50"));
    }
}
