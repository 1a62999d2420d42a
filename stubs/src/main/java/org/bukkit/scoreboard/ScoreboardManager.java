// Stand-in for Paper 1.21.1 (org.bukkit.scoreboard.ScoreboardManager).
package org.bukkit.scoreboard;

/**
 * Paper can also create new scoreboards.
 */
public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() { return main; }
}
