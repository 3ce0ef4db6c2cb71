// Stand-in for the Bukkit server API: a click on a slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
    }

    public Player getWhoClicked() {
        return getView().getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        // Bottom slots count straight on from the top here; Bukkit numbers the player's hotbar 0
        // to 8 and the three rows above it 9 to 35.
        return getView().convertSlot(rawSlot);
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    /** The stack lying in the slot itself, not a copy; null for an empty slot. */
    public ItemStack getCurrentItem() {
        ItemStack item = getClickedInventory().getItem(getSlot());
        return item == null || item.isEmpty() ? null : item;
    }

    public ItemStack getCursor() {
        return getWhoClicked().getItemOnCursor();
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    public boolean isRightClick() {
        return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT;
    }
}
