/*
 * Tests the special abilities a gun gets from its properties, and the gravitygun that exists
 * without being created. Setup creates arma with its particle off; use applies edits, gives the
 * gun and right-clicks once. Alex starts at 0.5 64 0.5 facing +z, and zombies start at 20 health.
 */
package me.garneno.armi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpecialWeaponsTest {
    private ServerHarness s;

    @BeforeEach
    void start() throws Exception {
        s = new ServerHarness();
        s.run("join Alex op", "/wm create arma", "/wm edit arma particle NONE");
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    private String use(String... edits) throws Exception {
        for (String e : edits) s.run("/wm edit arma " + e);
        return s.run("/wm give Alex arma", "Alex rightclick");
    }

    @Test
    void gravityGunGrabsCarriesAndThrows() throws Exception {
        s.run("spawn ZOMBIE 0.5 64 5.5", "/wm give Alex gravitygun", "Alex rightclick", "tick");
        // The grabbed zombie is lifted and held 3 blocks in front of Alex, at z 3.5.
        assertTrue(s.run("entities").contains("ZOMBIE at 0.50 65.54 3.50"));
        s.run("Alex tp 2.5 64 0.5 90 0", "tick");
        // Turned to yaw 90, which faces -x, from x 2.5, Alex carries the zombie to x -0.5, again 3
        // blocks away.
        assertTrue(s.run("entities").contains("ZOMBIE at -0.50 65.54 0.50"));
        s.run("tick 5", "Alex rightclick", "tick 3");
        // A second click throws it: it ends beyond x -3, still moving toward -x.
        assertTrue(s.run("entities").matches("(?s).*ZOMBIE at -[3-9]\\.\\d\\d .*velocity=-.*"));
    }

    @Test
    void superHammerRingsStrikeOnTheirRadius() throws Exception {
        // Region r covers x 4 to 6 with no members, so the zombie at 5.5 sits inside it.
        s.run("spawn ZOMBIE 1.5 64 0.5", "spawn ZOMBIE 3.5 64 0.5", "spawn ZOMBIE 5.5 64 0.5", "region r 4 60 -2 6 70 2");
        assertTrue(s.run("/wm edit arma super_hammer true", "/wm edit arma destructive true").contains("aggiornata"));
        use();
        // Alex is launched up at 1.2 and takes no damage himself.
        assertTrue(s.run("entities").contains("Alex at 0.50 64.00 0.50 health=20.0 velocity=0.00,1.20,0.00"));
        String after = s.run("tick 12", "entities");
        // The two zombies outside the region are hit and pushed down to y 63, and the one at 5.5
        // is untouched.
        assertTrue(after.contains("ZOMBIE at 1.50 63") && after.contains("3.50 63") && after.contains("5.50 64.00 0.50 health=20.0"), after);
        assertEquals(2, after.split("health=15.0", -1).length - 1, after);
        // Block 3 63 0 is broken but 4 63 0, inside the region, stays.
        assertEquals("block 3 63 0: AIR\nblock 4 63 0: STONE", s.run("block 3 63 0", "block 4 63 0"));
    }

    @Test
    void maceLeapsToTheTargetAndCoolsDown() throws Exception {
        s.run("spawn ZOMBIE 0.5 64 8.5", "Alex tp 0.5 64 0.5 0 10");
        // Pitch 10 looks slightly down toward the zombie 8 blocks ahead, within the distance of
        // 10.
        use("the_mace true", "the_mace_distance 10", "the_mace_cooldown 3");
        String e = s.run("entities");
        // Alex leaps forward to z 7 or 8 and the zombie takes 5 damage.
        assertTrue(e.contains("ZOMBIE at 0.50 64.00 8.50 health=15.0") && e.matches("(?s).*Alex at 0.50 6\\d\\.\\d\\d [78]\\..*"), e);
        // Half a second in, the 3 s cooldown still reads 3s.
        assertEquals("[Alex] Attendi ancora 3s prima di usarla di nuovo.", s.run("tick 10", "Alex rightclick"));
        // After 60 ticks in all the cooldown has run out, and the click prints nothing.
        assertEquals("", s.run("tick 50", "Alex rightclick"));
    }

    @Test
    void evocatorTotemRaisesFangsOutToItsRadius() throws Exception {
        s.run("spawn ZOMBIE 2.5 64 0.5");
        use("evocator_totem true", "evocator_totem_radius 2", "evocator_totem_cooldown 2");
        String e = s.run("entities");
        // With radius 2 the test expects 6 + 13 = 19 fangs.
        assertEquals(6 + 13, e.split("EVOKER_FANGS", -1).length - 1);
        assertTrue(e.contains("owner=Alex"));
        // The zombie 2 blocks away takes 6 damage from the fangs.
        assertTrue(s.run("tick 20", "entities").contains("ZOMBIE at 2.50 64.00 0.50 health=14.0"));
        // The 20 ticks used up one of the two cooldown seconds.
        assertTrue(s.run("Alex rightclick").contains("Attendi ancora 1s"));
    }
}
