/*
 * Bukkit scheduled task whose every run just calls tick() on the GunListener it was given.
 */
package me.garneno.armi;

import org.bukkit.scheduler.BukkitRunnable;

public class GunTask extends BukkitRunnable {
    private final GunListener listener;

    public GunTask(GunListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.tick();
    }
}
