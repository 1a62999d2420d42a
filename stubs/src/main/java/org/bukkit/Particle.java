// Stand-in for Paper 1.21.1 (org.bukkit.Particle): a selection of the real constants and their data types.
package org.bukkit;

public enum Particle {
    FLAME, SOUL_FIRE_FLAME, WITCH, LAVA, FIREWORK, CLOUD, CRIT, PORTAL, HAPPY_VILLAGER, HEART, GLOW, SNOWFLAKE,
    DUST(DustOptions.class), DUST_COLOR_TRANSITION(DustTransition.class), ENTITY_EFFECT(Color.class),
    VIBRATION(Vibration.class);

    private final Class<?> dataType;

    Particle() { this(Void.class); }

    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }

    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            this.toColor = toColor;
        }

        public Color getToColor() { return toColor; }
    }
}
