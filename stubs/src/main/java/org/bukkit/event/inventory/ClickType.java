// Stand-in for the Bukkit server API.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, DOUBLE_CLICK, NUMBER_KEY, SWAP_OFFHAND
}
