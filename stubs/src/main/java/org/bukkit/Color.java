// Stand-in for Paper 1.21.1 (org.bukkit.Color).
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    public static Color fromRGB(int rgb) {
        if (rgb >> 24 != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb);
    }
    /**
     * No range check here; Bukkit throws for channels outside 0 to 255.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color(red << 16 | green << 8 | blue); }


    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return String.format("#%06X", rgb); }
}
