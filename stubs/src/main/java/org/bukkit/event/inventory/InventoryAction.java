// Stand-in for the Bukkit server API: what the stand-in server would do with a click.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PLACE_ALL, PLACE_ONE, PLACE_SOME, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY
}
