/*
 * Marks an inventory as the utility menu for the listener, and returns whatever inventory
 * `setInventory` stored.
 */
package djre.spiritmask.quickTools;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

final class UtilityHolder implements InventoryHolder {
    private Inventory inventory;

    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
