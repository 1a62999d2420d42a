// Stand-in for Paper 1.21.1 (org.bukkit.scoreboard.Team).
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private ChatColor color = ChatColor.RESET;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() { return name; }
    public ChatColor getColor() { return color; }
    public void setColor(ChatColor color) { this.color = color; }
    public OptionStatus getOption(Option option) { return options.getOrDefault(option, OptionStatus.ALWAYS); }
    public void setOption(Option option, OptionStatus status) { options.put(option, status); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    /**
     * None of these methods check whether the team is unregistered, unlike Paper, where they then
     * throw IllegalStateException.
     */
    public void unregister() { board.unregister(this); }

    public void addEntry(String entry) {
        Team old = board.getEntryTeam(entry);
        if (old != null) old.removeEntry(entry);
        entries.add(entry);
    }

    public enum Option { NAME_TAG_VISIBILITY, DEATH_MESSAGE_VISIBILITY, COLLISION_RULE }

    public enum OptionStatus { ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM }
}
