/*
 * Tests the teams under /wm teams: invitations, membership, colour and glow, and saving. Setup
 * joins Alex and Cleo as operators and has Alex create rossi, which also makes Alex a member, as
 * the list after the restart shows. Team messages come prefixed with [Teams].
 */
package me.garneno.armi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TeamManagerTest {
    private ServerHarness s;

    @BeforeEach
    void start() throws Exception {
        s = new ServerHarness();
        s.run("join Alex op", "join Cleo op", "Alex /wm teams create rossi");
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    @Test
    void inviteAcceptDeclineAndExpiry() throws Exception {
        s.run("Alex /wm teams invite Cleo");
        // Cleo accepts the pending invite and joins rossi.
        assertTrue(s.run("Cleo /wm teams accept").contains("[Cleo] [Teams] Hai accettato l'invito! Sei entrato nel team 'rossi'."));
        s.run("Cleo /wm teams leave", "Alex /wm teams invite Cleo");
        // A decline is reported to the inviter, Alex.
        assertTrue(s.run("Cleo /wm teams decline").contains("[Alex] [Teams] Il giocatore Cleo ha rifiutato il tuo invito."));
        s.run("Alex /wm teams invite Cleo");
        // Nothing expires after 2399 ticks; the next tick, 2400 or 120 s at 20 ticks a second,
        // ends the invite.
        assertEquals("", s.run("tick 2399"));
        assertTrue(s.run("tick").contains("[Cleo] [Teams] L'invito al team 'rossi' è scaduto."));
        // An expired invite can no longer be accepted.
        assertTrue(s.run("Cleo /wm teams accept").contains("Non hai nessun invito pendente."));
    }

    @Test
    void addRemoveJoinLeaveAndList() throws Exception {
        s.run("/wm teams add rossi Cleo");
        assertTrue(s.run("/wm teams list").contains("rossi (Colore: WHITE, Glow: NO, Fuoco amico: NO): "));
        // remove takes only a player and clears them from every team.
        assertTrue(s.run("/wm teams remove Cleo").contains("Rimosso Cleo da ogni team."));
        s.run("Cleo /wm teams create blu", "Cleo /wm teams join rossi");
        // Joining rossi takes Cleo out of blu, which is left empty.
        assertTrue(s.run("/wm teams list").contains("blu (Colore: WHITE, Glow: NO, Fuoco amico: NO): Nessun membro"));
        assertTrue(s.run("Cleo /wm teams leave").contains("Sei uscito dal tuo team."));
        // The console is not a player and cannot join.
        assertTrue(s.run("/wm teams join rossi").contains("Solo i giocatori"));
    }

    @Test
    void colorByNameAndHexGlowsOnTheScoreboard() throws Exception {
        s.run("Alex /wm teams glow rossi", "Alex /wm teams color rossi purple");
        // glow and the colour purple show on the scoreboard team wm_rossi as DARK_PURPLE.
        assertTrue(s.run("entities").contains("PLAYER Alex at 0.50 64.00 0.50 health=20.0 glowing team=wm_rossi color=DARK_PURPLE"));
        s.run("Alex /wm teams color rossi #55FF50");
        // A hex colour is mapped to a chat colour, here GREEN.
        assertTrue(s.run("entities").contains("team=wm_rossi color=GREEN"));
        s.run("Alex /wm teams glow rossi");
        // A second glow turns it off, so Alex's line ends after health.
        assertTrue(s.run("entities").contains("PLAYER Alex at 0.50 64.00 0.50 health=20.0\n"));
    }

    @Test
    void teamsAreKeptAcrossARestart() throws Exception {
        s.run("Alex /wm teams friendlyfire rossi true", "Alex /wm teams color rossi RED");
        s.stop();
        // The new server reuses the old folder, so only saved data carries over.
        s = new ServerHarness(s.folder);
        // Friendly fire and colour survive, and the member is listed as alex in lower case.
        assertTrue(s.run("/wm teams list").contains("rossi (Colore: RED, Glow: NO, Fuoco amico: SI): alex"));
    }
}
