/*
 * Keeps named teams, each with a set of player names, a friendly-fire flag, a color string and a
 * glow flag, in four maps keyed by the lowercased team name and mirrored to teams.yml. Each
 * mutating method checks that the team exists, updates the maps and calls save(), which rewrites
 * the whole file. Glow is applied through scoreboard teams prefixed "wm_" on each online player's
 * scoreboard and on the main one, with the team color reduced to the nearest ChatColor. Invites
 * are held only in memory, one per invitee, and expire two minutes after they are created.
 */
package me.garneno.armi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class TeamManager {
    private final WeaponMaker plugin;
    private final File file;
    /**
     * Replaced on every load(); save() writes through this same object and clears its old
     * top-level keys first.
     */
    private YamlConfiguration config;

    // Mappa Team -> Lista nomi giocatori (in minuscolo per corrispondenza case-insensitive)
    private final Map<String, Set<String>> teams = new HashMap<>();

    // Fuoco amico per team
    private final Map<String, Boolean> friendlyFire = new HashMap<>();

    // Colore team per glow
    private final Map<String, String> colors = new HashMap<>();

    // Stato glow per team
    private final Map<String, Boolean> glows = new HashMap<>();

    // Classe per rappresentare un invito
    public static class TeamInvite {
        private final String teamName;
        private final String inviterName;
        private final String inviteeName;
        private final long expireTime;

        /**
         * The names are stored as given, unlike the key in pendingInvites, which is lowercased.
         */
        public TeamInvite(String teamName, String inviterName, String inviteeName) {
            this.teamName = teamName;
            this.inviterName = inviterName;
            this.inviteeName = inviteeName;
            // Scadenza di 2 minuti (120.000 ms)
            this.expireTime = System.currentTimeMillis() + 120000L;
        }

        public String getTeamName() { return teamName; }
        public String getInviterName() { return inviterName; }
        public String getInviteeName() { return inviteeName; }

        /**
         * Expiry is inclusive: exactly 120000 ms after construction the invite already counts as
         * expired.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() >= expireTime;
        }
    }

    // Mappa degli inviti pendenti (inviteeName -> TeamInvite)
    private final Map<String, TeamInvite> pendingInvites = new HashMap<>();

    public TeamManager(WeaponMaker plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "teams.yml");
        // Loading in the constructor fills the maps before any other method can be called.
        load();
    }

    public void load() {
        // A missing file is created empty so there is something to read; if creation fails, the
        // trace is printed and loading still goes on.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
        // Clearing first makes load() a full reload, so teams that were removed from the file also
        // disappear from memory.
        teams.clear();
        friendlyFire.clear();
        colors.clear();
        glows.clear();

        // getKeys(false) gives only the top-level keys, which are the team names. When a setting
        // is absent, load() uses an empty list, false, "WHITE" and false.
        for (String key : config.getKeys(false)) {
            List<String> list = config.getStringList(key + ".players");
            boolean ff = config.getBoolean(key + ".friendly_fire", false);
            String color = config.getString(key + ".color", "WHITE");
            boolean glow = config.getBoolean(key + ".glow", false);

            // Team keys are lowercased, so "Red" and "red" in the file collapse into one entry,
            // and whichever is read last wins. Member names are copied exactly as stored.
            teams.put(key.toLowerCase(), new HashSet<>(list));
            friendlyFire.put(key.toLowerCase(), ff);
            colors.put(key.toLowerCase(), color);
            glows.put(key.toLowerCase(), glow);
        }
    }

    public void save() {
        // Every top-level key is cleared first so that deleted teams vanish from the file; each
        // team in memory is then written back under its lowercase key.
        for (String key : config.getKeys(false)) {
            config.set(key, null);
        }
        for (Map.Entry<String, Set<String>> entry : teams.entrySet()) {
            String name = entry.getKey();
            config.set(name + ".players", new ArrayList<>(entry.getValue()));
            // getOrDefault covers a team that has no entry in a settings map, and writes the same
            // defaults that load() uses.
            config.set(name + ".friendly_fire", friendlyFire.getOrDefault(name, false));
            config.set(name + ".color", colors.getOrDefault(name, "WHITE"));
            config.set(name + ".glow", glows.getOrDefault(name, false));
        }
        try {
            // An I/O failure is only printed; the in-memory state keeps the change even if the
            // file was not updated.
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean createTeam(String teamName) {
        String key = teamName.toLowerCase();
        // Names are compared without regard to case, so "Red" is rejected when "red" already
        // exists.
        if (teams.containsKey(key)) return false;
        teams.put(key, new HashSet<>());
        friendlyFire.put(key, false);
        colors.put(key, "WHITE");
        glows.put(key, false);
        save();
        return true;
    }

    public boolean deleteTeam(String teamName) {
        String key = teamName.toLowerCase();
        if (!teams.containsKey(key)) return false;

        // Rimuovi i glow dei giocatori di quel team prima di cancellarlo
        for (String pName : getTeamMembers(key)) {
            Player p = Bukkit.getPlayerExact(pName);
            if (p != null && p.isOnline()) {
                p.setGlowing(false);
                removeFromScoreboardTeams(p);
            }
        }

        teams.remove(key);
        friendlyFire.remove(key);
        colors.remove(key);
        glows.remove(key);
        save();
        return true;
    }

    public boolean addPlayerToTeam(String teamName, String playerName) {
        String key = teamName.toLowerCase();
        if (!teams.containsKey(key)) return false;

        // Rimuovi prima da qualsiasi altro team
        removePlayerFromAnyTeam(playerName);

        // Stored lowercased so that getPlayerTeam matches whatever case the caller uses.
        teams.get(key).add(playerName.toLowerCase());
        // When the player already had a team, save() runs twice per call, once inside
        // removePlayerFromAnyTeam and once here.
        save();

        // Aggiorna il glow del nuovo membro
        Player p = Bukkit.getPlayerExact(playerName);
        if (p != null && p.isOnline()) {
            updatePlayerGlow(p);
        }

        return true;
    }

    public boolean removePlayerFromAnyTeam(String playerName) {
        String lowerName = playerName.toLowerCase();
        boolean removed = false;
        // Scans every team instead of stopping at the first match, so a name found in several sets
        // is removed from all of them. Saving and glow clearing happen only if something was
        // removed.
        for (Set<String> members : teams.values()) {
            if (members.remove(lowerName)) {
                removed = true;
            }
        }
        if (removed) {
            save();
            // Rimuovi glow residuo
            Player p = Bukkit.getPlayerExact(playerName);
            if (p != null && p.isOnline()) {
                p.setGlowing(false);
                removeFromScoreboardTeams(p);
            }
        }
        return removed;
    }

    public String getPlayerTeam(String playerName) {
        String lowerName = playerName.toLowerCase();
        // Linear scan that returns the lowercase team key, or null when the player has no team. If
        // a name sits in more than one set, the first set reached in HashMap iteration order wins.
        for (Map.Entry<String, Set<String>> entry : teams.entrySet()) {
            if (entry.getValue().contains(lowerName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Set<String> getTeamMembers(String teamName) {
        // Returns the stored member set itself, or an immutable empty set for an unknown team.
        return teams.getOrDefault(teamName.toLowerCase(), Collections.emptySet());
    }

    public Map<String, Set<String>> getTeams() {
        // Read-only view over the live map, so teams created or deleted later show through it.
        return Collections.unmodifiableMap(teams);
    }

    public boolean setFriendlyFire(String teamName, boolean ff) {
        String key = teamName.toLowerCase();
        if (!teams.containsKey(key)) return false;
        friendlyFire.put(key, ff);
        save();
        return true;
    }

    public boolean getFriendlyFire(String teamName) {
        // Unknown teams read as false here, and the same holds for glow; an unknown team's color
        // reads as "WHITE".
        return friendlyFire.getOrDefault(teamName.toLowerCase(), false);
    }

    public boolean setTeamColor(String teamName, String color) {
        String key = teamName.toLowerCase();
        if (!teams.containsKey(key)) return false;
        // Any string is accepted; it is mapped to a ChatColor only when glow is applied, and falls
        // back to WHITE when it cannot be mapped.
        colors.put(key, color);
        save();
        // Re-applies glow to online members right away so a new color shows without waiting for
        // the periodic refresh.
        updateTeamMembersGlow(teamName);
        return true;
    }

    public String getTeamColor(String teamName) {
        return colors.getOrDefault(teamName.toLowerCase(), "WHITE");
    }

    public boolean setTeamGlow(String teamName, boolean glow) {
        String key = teamName.toLowerCase();
        if (!teams.containsKey(key)) return false;
        glows.put(key, glow);
        save();
        updateTeamMembersGlow(teamName);
        return true;
    }

    public boolean getTeamGlow(String teamName) {
        return glows.getOrDefault(teamName.toLowerCase(), false);
    }

    public void updateTeamMembersGlow(String teamName) {
        // Offline members are skipped here.
        for (String pName : getTeamMembers(teamName)) {
            Player p = Bukkit.getPlayerExact(pName);
            if (p != null && p.isOnline()) {
                updatePlayerGlow(p);
            }
        }
    }

    public boolean areOnSameTeam(String player1, String player2) {
        // Two players without a team are not on the same team: null for both names still returns
        // false because t1 must be non-null.
        if (player1 == null || player2 == null) return false;
        String t1 = getPlayerTeam(player1);
        String t2 = getPlayerTeam(player2);
        return t1 != null && t1.equals(t2);
    }

    // Gestione degli inviti
    public void invitePlayer(String teamName, String inviterName, String inviteeName) {
        // A newer invite to the same player, whatever the case of the name, replaces the older
        // one.
        pendingInvites.put(inviteeName.toLowerCase(), new TeamInvite(teamName, inviterName, inviteeName));
    }

    public TeamInvite getPendingInvite(String inviteeName) {
        // Apart from removeInvite, expired invites are removed only here, when they are looked up.
        TeamInvite invite = pendingInvites.get(inviteeName.toLowerCase());
        if (invite != null) {
            if (invite.isExpired()) {
                pendingInvites.remove(inviteeName.toLowerCase());
                return null;
            }
            return invite;
        }
        return null;
    }

    public void removeInvite(String inviteeName) {
        pendingInvites.remove(inviteeName.toLowerCase());
    }

    // Applica il glow effettivo al giocatore tramite Scoreboard Teams
    public void updatePlayerGlow(Player player) {
        if (player == null) return;
        // Runs every 40 ticks for each online player and after team changes, so each branch must
        // give the same result when repeated.
        String tName = getPlayerTeam(player.getName());

        // Se non fa parte di nessun team, rimuovi il glow
        if (tName == null) {
            // Having no team and having glow off end the same way: glowing is turned off and the
            // player is removed from every "wm_" scoreboard team.
            player.setGlowing(false);
            removeFromScoreboardTeams(player);
            return;
        }

        boolean glowEnabled = getTeamGlow(tName);
        if (!glowEnabled) {
            player.setGlowing(false);
            removeFromScoreboardTeams(player);
            return;
        }

        String hexColor = getTeamColor(tName);
        // Example: team "red" becomes "wm_red", six characters, which is kept as it is.
        String sbTeamName = ("wm_" + tName); // Prefisso per evitare conflitti
        if (sbTeamName.length() > 16) {
            // Troncato, con l'hash del nome perché due team non finiscano nello stesso
            sbTeamName = sbTeamName.substring(0, 8) + Integer.toHexString(tName.hashCode());
        }

        ChatColor chatColor = getClosestChatColor(hexColor);

        // Assicura che il team esista nelle scoreboard dei giocatori online e nella Main Scoreboard
        for (Player online : Bukkit.getOnlinePlayers()) {
            updateTeamOnScoreboard(online.getScoreboard(), sbTeamName, player.getName(), chatColor);
        }
        updateTeamOnScoreboard(Bukkit.getScoreboardManager().getMainScoreboard(), sbTeamName, player.getName(), chatColor);

        // setGlowing comes last, once the player is already in a colored team on every board.
        player.setGlowing(true);
    }

    /**
     * Creates the team if it is missing and then changes color, collision rule and entry only
     * where they differ, so the repeated refreshes leave a board that is already up to date
     * untouched.
     */
    private void updateTeamOnScoreboard(Scoreboard board, String teamName, String playerName, ChatColor color) {
        if (board == null) return;
        Team sbTeam = board.getTeam(teamName);
        if (sbTeam == null) {
            try {
                // registerNewTeam throws when the name is already taken; the catch reads the team
                // again, and if that still gives null, this board is skipped.
                sbTeam = board.registerNewTeam(teamName);
            } catch (Exception e) {
                sbTeam = board.getTeam(teamName); // Già registrato nel frattempo
            }
        }

        if (sbTeam != null) {
            // Aggiorna il colore se cambiato
            if (sbTeam.getColor() != color) {
                sbTeam.setColor(color);
            }
            // Set collision rule per assicurare che non si schiaccino tra di loro
            if (sbTeam.getOption(Team.Option.COLLISION_RULE) != Team.OptionStatus.NEVER) {
                sbTeam.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
            }
            // Aggiungi l'entry se non c'è
            if (!sbTeam.hasEntry(playerName)) {
                sbTeam.addEntry(playerName);
            }
        }
    }

    /**
     * Matching on the "wm_" prefix instead of one computed name removes the player from every team
     * created here, including one left from a previous team.
     */
    public void removeFromScoreboardTeams(Player player) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            Scoreboard board = online.getScoreboard();
            if (board != null) {
                for (Team t : board.getTeams()) {
                    if (t.getName().startsWith("wm_") && t.hasEntry(player.getName())) {
                        t.removeEntry(player.getName());
                    }
                }
            }
        }
        Scoreboard mainBoard = Bukkit.getScoreboardManager().getMainScoreboard();
        for (Team t : mainBoard.getTeams()) {
            if (t.getName().startsWith("wm_") && t.hasEntry(player.getName())) {
                t.removeEntry(player.getName());
            }
        }
    }

    public ChatColor getClosestChatColor(String colorStr) {
        if (colorStr == null) return ChatColor.WHITE;
        // Uppercased and trimmed so that " red " and "Red" both match ChatColor.RED.
        String clean = colorStr.toUpperCase().trim();
        try {
            ChatColor named = ChatColor.valueOf(clean);
            // Formatting codes such as BOLD or RESET are valid enum values but not colors, so they
            // map to WHITE.
            return named.isColor() ? named : ChatColor.WHITE; // BOLD, RESET...: non sono colori
        } catch (IllegalArgumentException e) {
            // Nome non standard: prova alias comuni e poi la conversione RGB da Hex
            if (clean.equals("LIME")) return ChatColor.GREEN;
            if (clean.equals("PURPLE")) return ChatColor.DARK_PURPLE;
            if (clean.equals("MAGENTA")) return ChatColor.LIGHT_PURPLE;
            if (clean.equals("ORANGE")) return ChatColor.GOLD;
            if (clean.equals("CYAN")) return ChatColor.DARK_AQUA;

            // RGB fallback
            if (clean.startsWith("#")) {
                try {
                    int r = Integer.valueOf(clean.substring(1, 3), 16);
                    int g = Integer.valueOf(clean.substring(3, 5), 16);
                    int b = Integer.valueOf(clean.substring(5, 7), 16);
                    return findClosestChatColorRGB(r, g, b);
                } catch (Exception ex) {}
            }
            return ChatColor.WHITE;
        }
    }

    /**
     * Picks the ChatColor whose standard RGB is closest by squared distance. Example "#FF8000"
     * (255,128,0): GOLD gives 42²=1764 and RED gives 43²+85²=9074, so GOLD wins.
     */
    private ChatColor findClosestChatColorRGB(int r, int g, int b) {
        Map<ChatColor, int[]> colorMap = new HashMap<>();
        colorMap.put(ChatColor.BLACK, new int[]{0, 0, 0});
        colorMap.put(ChatColor.DARK_BLUE, new int[]{0, 0, 170});
        colorMap.put(ChatColor.DARK_GREEN, new int[]{0, 170, 0});
        colorMap.put(ChatColor.DARK_AQUA, new int[]{0, 170, 170});
        colorMap.put(ChatColor.DARK_RED, new int[]{170, 0, 0});
        colorMap.put(ChatColor.DARK_PURPLE, new int[]{170, 0, 170});
        colorMap.put(ChatColor.GOLD, new int[]{255, 170, 0});
        colorMap.put(ChatColor.GRAY, new int[]{170, 170, 170});
        colorMap.put(ChatColor.DARK_GRAY, new int[]{85, 85, 85});
        colorMap.put(ChatColor.BLUE, new int[]{85, 85, 255});
        colorMap.put(ChatColor.GREEN, new int[]{85, 255, 85});
        colorMap.put(ChatColor.AQUA, new int[]{85, 255, 255});
        colorMap.put(ChatColor.RED, new int[]{255, 85, 85});
        colorMap.put(ChatColor.LIGHT_PURPLE, new int[]{255, 85, 255});
        colorMap.put(ChatColor.YELLOW, new int[]{255, 255, 85});
        colorMap.put(ChatColor.WHITE, new int[]{255, 255, 255});

        ChatColor closest = ChatColor.WHITE;
        // Any real distance is below this value, so the first entry checked always replaces the
        // WHITE placeholder. On an exact tie, the earlier entry in HashMap order is kept, because
        // only a strictly smaller distance replaces it.
        double minDistance = Double.MAX_VALUE;

        for (Map.Entry<ChatColor, int[]> entry : colorMap.entrySet()) {
            int[] rgb = entry.getValue();
            double dist = Math.pow(r - rgb[0], 2) + Math.pow(g - rgb[1], 2) + Math.pow(b - rgb[2], 2);
            if (dist < minDistance) {
                minDistance = dist;
                closest = entry.getKey();
            }
        }
        return closest;
    }
}
