// Stand-in for the Bukkit server API: a row of slots. getItem hands out the stack in the slot.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        // The stack itself goes into the slot, so later changes to it show there; Bukkit stores a
        // copy.
        items[slot] = item;
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    /** Merges each stack into like stacks, then into empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                    boolean empty = items[slot] == null || items[slot].isEmpty();
                    if (pass == 0 ? empty || !items[slot].isSimilar(rest) : !empty) {
                        continue;
                    }
                    if (empty) {
                        items[slot] = rest.clone();
                        items[slot].setAmount(0);
                    }
                    int moved = Math.min(rest.getMaxStackSize() - items[slot].getAmount(), rest.getAmount());
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0) {
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }
}
