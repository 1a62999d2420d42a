// Stand-in for Paper 1.21.1 (org.bukkit.Registry): only the potion effect registry.
package org.bukkit;

import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<PotionEffectType> EFFECT = new Registry<>() {
        @Override public PotionEffectType get(NamespacedKey key) { return PotionEffectType.ALL.get(key); }
        @Override public Iterator<PotionEffectType> iterator() { return PotionEffectType.ALL.values().iterator(); }
    };

    T get(NamespacedKey key);

    default Stream<T> stream() {
        return java.util.stream.StreamSupport.stream(spliterator(), false);
    }
}
