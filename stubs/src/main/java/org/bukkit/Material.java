// Stand-in for Paper 1.21.1 (org.bukkit.Material): a selection of the real constants.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    // S: blocco solido, P: blocco non solido, I: oggetto, T: oggetto non impilabile, A: aria
    AIR('A'), CAVE_AIR('A'), STONE('S'), DIRT('S'), GRASS_BLOCK('S'), COBBLESTONE('S'), SAND('S'), GRAVEL('S'),
    OAK_PLANKS('S'), OAK_LOG('S'), GLASS('S'), OBSIDIAN('S'), TNT('S'), BEDROCK('S'), IRON_BLOCK('S'),
    GOLD_BLOCK('S'), DIAMOND_BLOCK('S'), EMERALD_BLOCK('S'), SMITHING_TABLE('S'), CRAFTING_TABLE('S'), ANVIL('S'),
    FURNACE('S'), CHEST('S'), BARRIER('S'), BOOKSHELF('S'), REDSTONE_BLOCK('S'), SLIME_BLOCK('S'),
    GRAY_STAINED_GLASS_PANE('S'), BLACK_STAINED_GLASS_PANE('S'), LIME_STAINED_GLASS_PANE('S'),
    RED_STAINED_GLASS_PANE('S'), TORCH('P'), LEVER('P'), TRIPWIRE_HOOK('P'), FIRE('P'),
    IRON_INGOT('I'), GOLD_INGOT('I'), DIAMOND('I'), EMERALD('I'), NETHERITE_INGOT('I'), REDSTONE('I'),
    GUNPOWDER('I'), PAPER('I'), ARROW('I'), SPECTRAL_ARROW('I'), ENDER_EYE('I'), ENDER_PEARL('I'), NETHER_STAR('I'),
    BOOK('I'), NAME_TAG('I'), BLAZE_ROD('I'), BLAZE_POWDER('I'), STICK('I'), FEATHER('I'), SLIME_BALL('I'),
    FIRE_CHARGE('I'), SNOWBALL('I'), CLOCK('I'), COMPASS('I'), GLOWSTONE_DUST('I'), BONE('I'), STRING('I'),
    FLINT('I'), COAL('I'), LAPIS_LAZULI('I'), QUARTZ('I'), AMETHYST_SHARD('I'), ECHO_SHARD('I'), PRISMARINE_SHARD('I'),
    IRON_NUGGET('I'), GOLD_NUGGET('I'), EXPERIENCE_BOTTLE('I'), PLAYER_HEAD('I'), ZOMBIE_HEAD('I'),
    IRON_HOE('T'), WOODEN_HOE('T'), STONE_HOE('T'), GOLDEN_HOE('T'), DIAMOND_HOE('T'), NETHERITE_HOE('T'),
    IRON_SWORD('T'), DIAMOND_SWORD('T'), NETHERITE_SWORD('T'), IRON_AXE('T'), DIAMOND_AXE('T'), IRON_SHOVEL('T'),
    IRON_PICKAXE('T'), BOW('T'), CROSSBOW('T'), TRIDENT('T'), MACE('T'), SHEARS('T'), FISHING_ROD('T'),
    FLINT_AND_STEEL('T'), CARROT_ON_A_STICK('T'), TOTEM_OF_UNDYING('T'), SPYGLASS('T'), GOAT_HORN('T'),
    WRITABLE_BOOK('T'), POTION('T'), SHIELD('T');

    private final char kind;

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isAir() { return kind == 'A'; }
    public boolean isBlock() { return kind == 'S' || kind == 'P' || kind == 'A'; }
    public boolean isSolid() { return kind == 'S'; }
    public boolean isItem() { return kind != 'A' && kind != 'P' || this == TORCH || this == LEVER || this == TRIPWIRE_HOOK; }
    public int getMaxStackSize() { return kind == 'T' ? 1 : this == SNOWBALL || this == ENDER_PEARL ? 16 : 64; }

    /**
     * The returned block data carries only the material, with none of the block states Paper's
     * block data has.
     */
    public BlockData createBlockData() {
        Material material = this;
        return () -> material;
    }

    /**
     * A null name gives null here, where Paper throws IllegalArgumentException; a hyphen becomes
     * an underscore here, so oak-log matches OAK_LOG, while Paper drops the hyphen and finds
     * nothing.
     */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String clean = name.trim().toUpperCase(java.util.Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
        try {
            return valueOf(clean);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
