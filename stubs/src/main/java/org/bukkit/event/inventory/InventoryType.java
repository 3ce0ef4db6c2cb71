// Stand-in for the Bukkit server API: the screens the plug-in opens, with their slot counts.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), ENDER_CHEST(27), PLAYER(36), CRAFTING(5), WORKBENCH(10), ANVIL(3), STONECUTTER(2),
    SMITHING(4), GRINDSTONE(3), LOOM(4), CARTOGRAPHY(3), BLAST_FURNACE(3), FURNACE(3), SMOKER(3),
    BREWING(5), ENCHANTING(2);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    public int getDefaultSize() {
        return size;
    }
}
