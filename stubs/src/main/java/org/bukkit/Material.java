// Stand-in for the Bukkit server API: the materials gui.yml and the tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, PAPER, NAME_TAG, GRAY_STAINED_GLASS_PANE, IRON_PICKAXE(1), CHEST, COMPASS,
    RED_BED(1), PLAYER_HEAD, CRAFTING_TABLE, ANVIL, SMITHING_TABLE, GRINDSTONE, STONECUTTER, LOOM,
    CARTOGRAPHY_TABLE, BLAST_FURNACE, FURNACE, SMOKER, BREWING_STAND, ENCHANTING_TABLE,
    ENDER_CHEST, LAVA_BUCKET(1), ARROW, BEACON, ENDER_PEARL(16), OAK_DOOR, WHITE_BED(1), BARRIER,
    FEATHER, LIME_DYE, RED_DYE;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Unlike Bukkit, the stub strips no minecraft: prefix and does not turn spaces into
     * underscores.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
