// Stand-in for the Bukkit server API: static access to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static World getWorld(String name) {
        return getWorlds().stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static Inventory createInventory(InventoryHolder holder, InventoryType type) {
        return new Inventory(holder, type, type.getDefaultSize(), type.name());
    }

    /**
     * Unlike Bukkit, which rejects a size that is not a positive multiple of 9, this stub takes
     * any size.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }
}
