// Stand-in for the Bukkit server API: an online player, with the actions the stand-in console
// and the tests perform for it (click, drag, die) next to the API members the plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender, InventoryHolder {
    private final Server server;
    private final String name;
    private final UUID id;
    private final Set<String> granted = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final Inventory inventory = new Inventory(this, InventoryType.PLAYER, 36, "Inventory");
    private final Inventory enderChest = new Inventory(this, InventoryType.ENDER_CHEST, 27, "Ender Chest");
    private final InventoryView ownView = new InventoryView(this, new Inventory(this, InventoryType.CRAFTING, 5, "Crafting"));
    private InventoryView view = ownView;
    private ItemStack cursor = new ItemStack(Material.AIR, 0);
    private Location location;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
        // Like an offline-mode server: the same name keeps its UUID across restarts.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void grant(String node) {
        granted.add(node);
    }

    @Override
    public boolean hasPermission(String node) {
        // An operator passes every node and others pass only granted ones here; Bukkit gives an
        // operator only nodes whose default allows operators, and gives everyone nodes that
        // default to true.
        return op || granted.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.log("[" + name + "] " + message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        // This event cannot be cancelled here, so the move always happens and true is returned;
        // Bukkit skips a cancelled teleport and returns false.
        server.getPluginManager().callEvent(new PlayerTeleportEvent(this, getLocation(), to.clone()));
        location = to.clone();
        server.log(name + " teleported to " + location);
        return true;
    }

    /** Dies where it stands and respawns at the world spawn, with no teleport event. */
    public void die() {
        server.getPluginManager().callEvent(new PlayerDeathEvent(this));
        location = server.getWorlds().get(0).getSpawnLocation();
        server.log(name + " died and respawned at " + location);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getEnderChest() {
        return enderChest;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openWorkbench(Location at, boolean force) {
        // Both arguments are ignored here; Bukkit with force false opens nothing and returns null
        // unless a workbench stands at the location.
        return openInventory(new Inventory(null, InventoryType.WORKBENCH, 10, "Crafting"));
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top);
        // A cancelled open event still opens the view here; Bukkit then leaves it closed and
        // returns null.
        server.getPluginManager().callEvent(new InventoryOpenEvent(view));
        server.log(name + " opened " + top.getType() + " \"" + view.getTitle() + "\"");
        return view;
    }

    /** Closes the open view; a held stack goes back into the player's inventory. */
    public void closeInventory() {
        if (view == ownView) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        server.log(name + " closed " + view.getTopInventory().getType() + " \"" + view.getTitle() + "\"");
        view = ownView;
        if (!cursor.isEmpty()) {
            // A stack that does not fit is lost here; the server drops it at the player.
            inventory.addItem(cursor);
            setItemOnCursor(null);
        }
    }

    /** Calls the click handlers, then, unless one cancelled it, does the plain move itself. */
    public void click(int rawSlot, ClickType click) {
        Inventory clicked = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        boolean empty = current == null || current.isEmpty();
        boolean one = click == ClickType.RIGHT;
        InventoryAction action;
        if (click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT) {
            action = empty ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        } else if (click != ClickType.LEFT && !one) {
            action = InventoryAction.NOTHING;
        } else if (cursor.isEmpty()) {
            action = empty ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL;
        } else if (empty) {
            action = one ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
        } else if (!current.isSimilar(cursor)) {
            action = InventoryAction.SWAP_WITH_CURSOR;
        } else if (current.getAmount() >= current.getMaxStackSize()) {
            action = InventoryAction.NOTHING;
        } else {
            action = one ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_SOME;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click, action);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        switch (action) {
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = clicked == view.getTopInventory() ? inventory : view.getTopInventory();
                clicked.setItem(slot, other.addItem(current).get(0));
            }
            case PICKUP_ALL -> {
                cursor = current;
                clicked.setItem(slot, null);
            }
            case SWAP_WITH_CURSOR -> {
                clicked.setItem(slot, cursor);
                cursor = current;
            }
            case PLACE_ALL, PLACE_ONE, PLACE_SOME -> place(clicked, slot, one ? 1 : cursor.getAmount());
            default -> {
            }
        }
    }

    /** Calls the drag handlers, then, unless one cancelled it, spreads the held stack evenly. */
    public void drag(int... rawSlots) {
        Set<Integer> slots = new LinkedHashSet<>();
        for (int rawSlot : rawSlots) {
            slots.add(rawSlot);
        }
        InventoryDragEvent event = new InventoryDragEvent(view, slots, cursor.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || cursor.isEmpty()) {
            return;
        }
        int each = cursor.getAmount() / slots.size();
        for (int rawSlot : slots) {
            place(view.getInventory(rawSlot), view.convertSlot(rawSlot), each);
        }
    }

    // Puts up to amount of the held stack into a slot that is empty or holds a like stack.
    private void place(Inventory inventory, int slot, int amount) {
        ItemStack at = inventory.getItem(slot);
        if (at == null || at.isEmpty()) {
            at = cursor.clone();
            at.setAmount(0);
            inventory.setItem(slot, at);
        } else if (!at.isSimilar(cursor)) {
            return;
        }
        int moved = Math.min(amount, at.getMaxStackSize() - at.getAmount());
        at.setAmount(at.getAmount() + moved);
        cursor.setAmount(cursor.getAmount() - moved);
        if (cursor.isEmpty()) {
            setItemOnCursor(null);
        }
    }
}
