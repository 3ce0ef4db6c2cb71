// Stand-in for the Bukkit server API: what a player has open, a top inventory over its own 36
// slots. Raw slots count the top's slots first.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public String getTitle() {
        return top.title;
    }

    public Inventory getInventory(int rawSlot) {
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }
}
