// Stand-in for Paper 1.21.1 (org.bukkit.potion.PotionEffectType): a selection of the real effects.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Paper's type is an abstract server-backed class; here it only holds a key.
 */
public final class PotionEffectType implements Keyed {
    /**
     * ALL exists only in this stub, filled by of() in declaration order; Paper looks types up in
     * its registry.
     */
    public static final Map<NamespacedKey, PotionEffectType> ALL = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = of("speed");
    public static final PotionEffectType SLOWNESS = of("slowness");
    public static final PotionEffectType HASTE = of("haste");
    public static final PotionEffectType STRENGTH = of("strength");
    public static final PotionEffectType INSTANT_DAMAGE = of("instant_damage");
    public static final PotionEffectType JUMP_BOOST = of("jump_boost");
    public static final PotionEffectType NAUSEA = of("nausea");
    public static final PotionEffectType REGENERATION = of("regeneration");
    public static final PotionEffectType RESISTANCE = of("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = of("fire_resistance");
    public static final PotionEffectType INVISIBILITY = of("invisibility");
    public static final PotionEffectType BLINDNESS = of("blindness");
    public static final PotionEffectType NIGHT_VISION = of("night_vision");
    public static final PotionEffectType HUNGER = of("hunger");
    public static final PotionEffectType WEAKNESS = of("weakness");
    public static final PotionEffectType POISON = of("poison");
    public static final PotionEffectType WITHER = of("wither");
    public static final PotionEffectType GLOWING = of("glowing");
    public static final PotionEffectType LEVITATION = of("levitation");
    public static final PotionEffectType SLOW_FALLING = of("slow_falling");
    public static final PotionEffectType DARKNESS = of("darkness");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) { this.key = key; }

    private static PotionEffectType of(String name) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(name));
        ALL.put(type.key, type);
        return type;
    }

    @Override public NamespacedKey getKey() { return key; }

    @Override public String toString() { return key.getKey().toUpperCase(); }
}
