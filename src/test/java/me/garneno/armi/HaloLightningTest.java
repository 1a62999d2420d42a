/*
 * Tests what a gun draws while held and where its lightning falls. Setup gives Alex pistola with
 * its particle off, so each tick's effects hold only the halo or animation under test. A held gun
 * repeats its effect every tick, and selecting another hotbar slot stops it. Lightning bolts are
 * read from the entity list as x y z triples.
 */
package me.garneno.armi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HaloLightningTest {
    private ServerHarness s;

    @BeforeEach
    void start() throws Exception {
        s = new ServerHarness();
        s.run("join Alex op", "/wm edit pistola particle NONE", "/wm give Alex pistola");
    }

    @AfterEach
    void stop() {
        s.stop();
    }

    @Test
    void heldGunDrawsItsHaloInEveryShapeAndColour() throws Exception {
        s.run("/wm edit pistola halo true", "/wm edit pistola halo_color #00FF00", "/wm edit pistola halo_particle 12");
        // The shape names come from tab completion; substring(13) drops the "completions: "
        // prefix, which is 13 characters long.
        for (String shape : s.run("Alex tab /wm edit pistola halo_shape ").substring(13).split(", ")) {
            s.run("/wm halo_geometric pistola " + shape);
            // Every shape draws the same 12 green dust particles at size 1.2, so the count follows
            // halo_particle, not the shape.
            assertEquals("particle DUST #00FF00 1.2 x12", s.run("tick", "effects"), shape);
        }
        s.run("/wm edit pistola halo_color blue", "/wm edit pistola halo_type DUST_COLOR_TRANSITION");
        // The named colour blue is written as #5555FF, fading to white in the transition type.
        assertEquals("particle DUST_COLOR_TRANSITION #5555FF>#FFFFFF 1.2 x12", s.run("tick", "effects"));
        s.run("/wm edit pistola halo_rgb 10", "/wm edit pistola halo_type DUST", "/wm halo_rotate_animate pistola true 20");
        String first = s.run("tick", "effects");
        // rgb and rotation make the output change from one tick to the next.
        assertNotEquals(first, s.run("tick", "effects"));
        // Slot 5 holds nothing, so no halo is drawn.
        assertEquals("no effects", s.run("Alex slot 5", "tick", "effects"));
    }

    @Test
    void holdingAnimations() throws Exception {
        s.run("/wm edit pistola particle FLAME", "/wm edit pistola holding_animation PARTICLES");
        // PARTICLES repeats the gun's own particle, three per tick.
        assertEquals("particle FLAME x3", s.run("tick", "effects"));
        s.run("/wm edit pistola holding_animation VIBRATION");
        assertEquals("particle VIBRATION x1", s.run("tick", "effects"));
    }

    @Test
    void lightningStrikesItsCountAroundThePlayerOrTheTarget() throws Exception {
        s.run("/wm edit pistola lightning_pattern HEXAGON", "/wm edit pistola lightning_count 6",
                "/wm edit pistola lightning_min_dist 4", "/wm edit pistola lightning_max_dist 6", "Alex rightclick");
        List<double[]> bolts = bolts();
        assertEquals(6, bolts.size());
        // Every bolt lies 4 to 6 blocks from Alex's x and z of 0.5, with 0.01 of slack.
        bolts.forEach(b -> assertTrue(Math.hypot(b[0] - 0.5, b[2] - 0.5) >= 3.99 && Math.hypot(b[0] - 0.5, b[2] - 0.5) <= 6.01));

        // TARGET uses the point Alex aims at, here the stone set at 0 65 20.
        s.run("/wm edit pistola lightning_origin TARGET", "/wm edit pistola lightning_pattern RANDOM", "setblock 0 65 20 STONE", "tick 10", "effects");
        s.run("Alex rightclick");
        assertTrue(s.run("effects").contains("lightning x6"));
        assertEquals(6, bolts().size());
        // Bolts fall within 6 blocks of the point 0.5, 19.75 on the target.
        bolts().forEach(b -> assertTrue(Math.hypot(b[0] - 0.5, b[2] - 19.75) <= 6.01, Arrays.toString(b)));
    }

    private List<double[]> bolts() throws Exception {
        // Each line reads "LIGHTNING_BOLT at x y z", so the text after " at " splits into three
        // numbers.
        return Arrays.stream(s.run("entities").split("\n")).filter(l -> l.contains("LIGHTNING_BOLT"))
                .map(l -> Arrays.stream(l.split(" at ")[1].split(" ")).mapToDouble(Double::parseDouble).toArray()).toList();
    }
}
