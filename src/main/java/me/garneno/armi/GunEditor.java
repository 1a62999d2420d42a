package me.garneno.armi;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class GunEditor implements Listener {

    private final GunManager gunManager;
    private final LanguageManager lm;

    public GunEditor(GunManager gunManager, LanguageManager lm) {
        this.gunManager = gunManager;
        this.lm = lm;
    }

    public void openMainMenu(Player player) {
    }

    public void openGunEditMenu(Player player, String id) {
    }
}
