/*
 * Drives two custom chest screens, told apart by their holder type. In the utility menu every
 * click and drag is cancelled, and a click on a filled slot closes the menu and runs the command
 * that `command.utilityAtSlot` gives for that slot and player. In the trash screen, items may be
 * put in or taken back, and the contents are cleared when the screen closes, when the player
 * quits, or when `disposeTrashInventories` runs. `trashInventories` is filled on open and emptied
 * on close. Teleports and deaths hand the player's earlier location to `command`.
 */
package djre.spiritmask.quickTools;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class QuickToolsListener implements Listener {

    private final QuickTools plugin;
    private final QuickToolsCommand command;
    /**
     * Trash inventories opened and not yet closed, so `disposeTrashInventories` can clear any that
     * are still open.
     */
    private final Set<Inventory> trashInventories = new HashSet<>();

    QuickToolsListener(QuickTools plugin, QuickToolsCommand command) {
        this.plugin = plugin;
        this.command = command;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (top.getHolder() instanceof UtilityHolder) {
            event.setCancelled(true);
            // Raw slots at or above the top size belong to the player's own inventory, so only
            // filled menu slots go on.
            if (event.getRawSlot() >= top.getSize() || event.getCurrentItem() == null) {
                return;
            }
            Player player = (Player) event.getWhoClicked();
            // Null means this slot has no utility for this player, and the click does nothing.
            String utilityCommand = command.utilityAtSlot(event.getRawSlot(), player);
            if (utilityCommand == null) {
                return;
            }
            // The menu is shut before the command is dispatched, so the command runs with no menu
            // open.
            player.closeInventory();
            plugin.getServer().dispatchCommand(player, utilityCommand);
            return;
        }

        if (!(top.getHolder() instanceof TrashHolder)) {
            return;
        }
        // Clicks in the player's own inventory: plain clicks pass through, shift-clicks move the stack into the trash
        if (event.getRawSlot() >= top.getSize()) {
            if (!event.isShiftClick()) {
                event.setCancelled(false);
                return;
            }
            event.setCancelled(true);
            // The leftover, or null, is written back to the clicked slot. Example: 64 stone with
            // 40 stone already in the trash gives 24 merged, and the other 40 go into an empty
            // slot, leaving the player's slot empty.
            ItemStack remaining = dumpIntoTrash(top, event.getCurrentItem());
            event.getClickedInventory().setItem(event.getSlot(), remaining);
            return;
        }

        event.setCancelled(true);
        // Double-click gathering, hotbar number keys and offhand swaps are blocked and ignored
        // here.
        if (event.getClick() == ClickType.DOUBLE_CLICK || event.getClick() == ClickType.NUMBER_KEY || event.getClick() == ClickType.SWAP_OFFHAND) {
            return;
        }
        if (event.isShiftClick()) {
            ItemStack current = event.getCurrentItem();
            if (current == null || current.isEmpty()) {
                return;
            }
            // A shift-click in the trash sends the stack back to the player. Only one stack is
            // added, so any leftover is a single entry. With 64 items and room for 10, the slot
            // keeps 54.
            Map<Integer, ItemStack> leftovers = event.getWhoClicked().getInventory().addItem(current.clone());
            ItemStack remaining = leftovers.isEmpty() ? null : leftovers.values().iterator().next();
            top.setItem(event.getRawSlot(), remaining);
            return;
        }
        // With an empty cursor the vanilla pickup goes through, so a stack can be taken out of the
        // trash.
        if (event.getCursor().isEmpty()) {
            event.setCancelled(false);
            return;
        }
        if (event.getAction() == InventoryAction.NOTHING) {
            return;
        }
        // Place the cursor stack (or a single item on right-click) into the clicked trash slot
        ItemStack cursor = event.getCursor().clone();
        if (event.isRightClick()) {
            cursor.setAmount(1);
        }
        ItemStack current = event.getCurrentItem();
        int placed = cursor.getAmount();
        if (current == null || current.isEmpty()) {
            top.setItem(event.getRawSlot(), cursor);
        } else if (current.isSimilar(cursor)) {
            // A full matching stack takes nothing, and the cursor stays unchanged.
            if (current.getAmount() >= current.getMaxStackSize()) {
                return;
            }
            // Example: 60 of a maximum of 64, with 10 on the cursor, places 4 and leaves 6 held.
            int space = current.getMaxStackSize() - current.getAmount();
            placed = Math.min(space, cursor.getAmount());
            current.setAmount(current.getAmount() + placed);
        } else {
            return;
        }
        // The held stack keeps what did not go in, so a right-click takes only one item from it.
        // A cursor reduced to zero is set to null rather than left as an empty stack.
        event.getWhoClicked().setItemOnCursor(subtract(event.getCursor(), placed));
    }

    // Merges the item into matching stacks first, then into the first empty slot; returns what did not fit
    private ItemStack dumpIntoTrash(Inventory trash, ItemStack item) {
        // Null or empty input is returned as is, so the caller writes the same value back.
        if (item == null || item.isEmpty()) {
            return item;
        }
        ItemStack remaining = item.clone();
        for (int slot = 0; slot < trash.getSize(); slot++) {
            ItemStack existing = trash.getItem(slot);
            if (existing == null || existing.isEmpty() || !existing.isSimilar(remaining)) {
                continue;
            }
            // A full stack has zero space, so nothing moves into it.
            int space = existing.getMaxStackSize() - existing.getAmount();
            int moved = Math.min(space, remaining.getAmount());
            existing.setAmount(existing.getAmount() + moved);
            remaining.setAmount(remaining.getAmount() - moved);
            if (remaining.getAmount() <= 0) {
                return null;
            }
        }
        // This second pass runs only when matching stacks could not absorb everything, and it puts
        // the whole remainder into one empty slot.
        for (int slot = 0; slot < trash.getSize(); slot++) {
            if (trash.getItem(slot) == null || trash.getItem(slot).isEmpty()) {
                trash.setItem(slot, remaining);
                return null;
            }
        }
        // With no empty slot the remainder goes back to the player's slot.
        return remaining;
    }

    private ItemStack subtract(ItemStack source, int amountPlaced) {
        // Example: 10 minus 4 leaves 6, while 1 minus 1 returns null.
        ItemStack remaining = source.clone();
        remaining.setAmount(source.getAmount() - amountPlaced);
        return remaining.getAmount() > 0 ? remaining : null;
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // All drags are cancelled while the utility menu is open.
        if (event.getView().getTopInventory().getHolder() instanceof UtilityHolder) {
            event.setCancelled(true);
            return;
        }
        if (event.getView().getTopInventory().getHolder() instanceof TrashHolder) {
            boolean targetsTrash = event.getRawSlots().stream()
                    .anyMatch(slot -> slot < event.getView().getTopInventory().getSize());
            // A drag that reaches any trash slot is cancelled only when nothing was held, so a
            // held stack can still be dragged in.
            if (targetsTrash && event.getOldCursor().isEmpty()) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onOpen(InventoryOpenEvent event) {
        if (event.getInventory().getHolder() instanceof TrashHolder) {
            // Tracked so the trash can be cleared later even if it is never closed.
            trashInventories.add(event.getInventory());
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof TrashHolder)) {
            return;
        }
        // Clearing on close throws the contents away, and removing the inventory keeps the set
        // limited to open screens.
        event.getInventory().clear();
        trashInventories.remove(event.getInventory());
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        // Records the departure point only when it has a world and differs from the destination.
        if (event.getFrom().getWorld() != null && !event.getFrom().equals(event.getTo())) {
            command.rememberLocation(event.getPlayer().getUniqueId(), event.getFrom());
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        command.rememberDeath(event.getEntity().getUniqueId(), event.getEntity().getLocation());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clears the trash a player still has open when quitting.
        if (event.getPlayer().getOpenInventory().getTopInventory().getHolder() instanceof TrashHolder) {
            event.getPlayer().getOpenInventory().getTopInventory().clear();
        }
    }

    /**
     * Clears every tracked trash inventory, then forgets them all.
     */
    void disposeTrashInventories() {
        trashInventories.forEach(Inventory::clear);
        trashInventories.clear();
    }
}
